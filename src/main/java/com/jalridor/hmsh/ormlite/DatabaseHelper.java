/*
 * Opens the database that holds the chat messages, whose name starts with
 * CommonField.datbase_name, and creates the ChatMsg table on the first open. getDatabaseHelper
 * keeps one instance in a static field, and getStudentDao caches the Dao for ChatMsg in that
 * instance, so callers going through both share a single Dao.
 */
package com.jalridor.hmsh.ormlite;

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
 * The helper of the chat screen (its OrmLiteBaseActivity helper): the ChatMsg table.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = CommonField.datbase_name + "ormlitechatmsg.db";
	private Dao<ChatMsg, Integer> stuDao = null;
	private static DatabaseHelper databaseHelper;

	public DatabaseHelper(Context context) {
		// The version comes from CommonField.DATABASE_VERSION; a higher value than the stored one
		// makes SQLite call onUpgrade.
		super(context, DATABASE_NAME, null, CommonField.DATABASE_VERSION);
	}

	public static DatabaseHelper getDatabaseHelper(Context context) {
		// The helper is built with the first context passed in, and every later call returns that
		// same instance.
		if (databaseHelper == null) {
			databaseHelper = new DatabaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChatMsg.class);
		} catch (SQLException e) {
			// A failed create is only logged, and the table is then missing until the next create
			// or upgrade.
			Log.e(DatabaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// An upgrade drops the table, ignoring errors if it is absent, and creates it again,
			// so every saved message is lost on a version change.
			TableUtils.dropTable(connectionSource, ChatMsg.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
		}
	}

	public Dao<ChatMsg, Integer> getStudentDao() throws SQLException {
		if (stuDao == null) {
			// Built once on the first call; later calls return the cached Dao.
			stuDao = getDao(ChatMsg.class);
		}
		return stuDao;
	}
}
