/*
 * Opens the SQLite file of chat messages through ORMLite, builds its single table from
 * ChatForumInfo, and hands out a cached Dao for that table through one static instance.
 */
package com.jalridor.hmsh.chatforum.db;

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
 * The local store of chat messages (ChatForumInfo), one process-wide instance.
 */
public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = CommonField.datbase_name + "ormlitechatforum.db";
	private Dao<ChatForumInfo, Integer> stuDao = null;
	private static DataBaseHelper databaseHelper;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, CommonField.DATABASE_VERSION);
	}

	/**
	 * Keeps the first context it is given; later calls return that same helper whatever context
	 * they pass.
	 */
	public static DataBaseHelper getDatabaseHelper(Context context) {
		if (databaseHelper == null) {
			databaseHelper = new DataBaseHelper(context);
		}
		return databaseHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChatForumInfo.class);
		} catch (SQLException e) {
			Log.e(DataBaseHelper.class.getName(), "Unable to create datbases", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
		try {
			// Any version change drops the table, losing every stored message, then rebuilds it
			// empty; the true flag ignores errors from a missing table.
			TableUtils.dropTable(connectionSource, ChatForumInfo.class, true);
			onCreate(sqliteDatabase, connectionSource);
		} catch (SQLException e) {
			Log.e(DataBaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
		}
	}

	public Dao<ChatForumInfo, Integer> getStudentDao() throws SQLException {
		// Created on first use and reused afterwards.
		if (stuDao == null) {
			stuDao = getDao(ChatForumInfo.class);
		}
		return stuDao;
	}
}
