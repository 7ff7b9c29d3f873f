/*
 * Keeps the ContactNew table in an SQLite database through ORMLite. getDatabaseHelper hands every
 * caller the same helper, and onCreate makes the table the first time the database file is opened.
 * onUpgrade drops and remakes the table when the stored version is below
 * CommonField.DATABASE_VERSION, so cached contacts are thrown away rather than migrated.
 * getStudentDao gives the DAO that reads and writes the rows.
 */
package com.jalridor.hmsh.contact.next;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.hmsh.common.CommonField;

import java.sql.SQLException;

/**
 * The local store of the contact list (ContactNew), one process-wide instance.
 */
public class ContactNewDatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = CommonField.datbase_name + "ormlitecontactnew.db";
	private Dao<ContactNew, Integer> stuDao = null;
	private static ContactNewDatabaseHelper databaseHelper;

	public ContactNewDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, CommonField.DATABASE_VERSION);
	}

	/**
	 * Makes the helper on the first call only; the context passed to any later call is not used.
	 */
	public static ContactNewDatabaseHelper getDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new ContactNewDatabaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ContactNew.class);
		} catch (SQLException e) {
			Log.e(ContactNewDatabaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			TableUtils.dropTable(connectionSource, ContactNew.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(ContactNewDatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
		}
	}

	/**
	 * Asks ORMLite for the DAO once and keeps it in stuDao for later calls.
	 */
	public Dao<ContactNew, Integer> getStudentDao() throws SQLException {
		if (stuDao == null) {
			stuDao = getDao(ContactNew.class);
		}
		return stuDao;
	}
}
