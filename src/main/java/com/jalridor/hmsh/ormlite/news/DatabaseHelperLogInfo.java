/*
 * Follows the same pattern as the IssueInfo helper, but for a separate database that holds Loginfo
 * rows. The helper is created on first request, the DAO is cached on first use, and an upgrade
 * rebuilds the table. A failure to create or drop the table is logged rather than thrown, so
 * opening the database still succeeds even without the table.
 */
package com.jalridor.hmsh.ormlite.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelperLogInfo extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "ormlitenews.db2";
    private static final int DATABASE_VERSION = 1;
    private Dao<Loginfo, Integer> stuDao = null;
    private static DatabaseHelperLogInfo databaseHelper;
    public DatabaseHelperLogInfo(Context context) {
        // The version given to SQLiteOpenHelper is the literal 35, not DATABASE_VERSION. onUpgrade
        // runs when a stored database reports a lower number.
        super(context, DATABASE_NAME, null, 35);
    }
    //这里使用单例模式
    public static DatabaseHelperLogInfo getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelperLogInfo(context);
        }
        return databaseHelper;
    }
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Loginfo.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelperLogInfo.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase,
                          ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // The rebuild wipes all stored Loginfo rows, and ignoreErrors lets it go on when the
            // table is absent.
            TableUtils.dropTable(connectionSource, Loginfo.class, true);
            onCreate(sqliteDatabase,connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelperLogInfo.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }
    public Dao<Loginfo, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            stuDao = getDao(Loginfo.class);
        }
        return stuDao;
    }
}
