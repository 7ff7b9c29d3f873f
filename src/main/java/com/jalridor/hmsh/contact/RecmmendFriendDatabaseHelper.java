/*
 * Opens the SQLite file holding the MyFriend table through ORMLite. It creates the table on first
 * open and rebuilds it on a schema version change. getDatabaseHelper shares one helper instance
 * and getStudentDao shares one cached DAO.
 */
package com.jalridor.hmsh.contact;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.hmsh.common.CommonField;

import java.sql.SQLException;

public class RecmmendFriendDatabaseHelper extends OrmLiteSqliteOpenHelper {
	/**
	 * The file name is CommonField.datbase_name with ormlitechat.db2 appended.
	 */
	private static final String DATABASE_NAME = CommonField.datbase_name
			+ "ormlitechat.db2";
	private Dao<MyFriend, Integer> stuDao = null;
	private static RecmmendFriendDatabaseHelper databaseHelper = null;

	public RecmmendFriendDatabaseHelper(Context context) {
		// Version 35; raising it makes onUpgrade run on existing installs.
		super(context, DATABASE_NAME, null, 35);
	}

	public static RecmmendFriendDatabaseHelper getDatabaseHelper(
			Context context) {
		// Lazily builds a single shared helper from the first context passed in; later contexts
		// are ignored.
		if (databaseHelper == null) {
			databaseHelper = new RecmmendFriendDatabaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, MyFriend.class);
		} catch (SQLException e) {
			Log.e(RecmmendFriendDatabaseHelper.class.getName(),
					"Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase,
			ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// Drops the table, losing every stored friend, then recreates it empty through
			// onCreate.
			TableUtils.dropTable(connectionSource, MyFriend.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(RecmmendFriendDatabaseHelper.class.getName(),
					"Unable to upgrade database from version " + oldVer
							+ " to new " + newVer, e);
		}
	}

	public Dao<MyFriend, Integer> getStudentDao() throws SQLException {
		// The DAO is looked up once and reused on later calls.
		if (stuDao == null) {
			stuDao = getDao(MyFriend.class);
		}
		return stuDao;
	}

}
