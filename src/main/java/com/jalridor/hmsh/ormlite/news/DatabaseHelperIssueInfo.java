/*
 * Opens the SQLite database that holds IssueInfo rows through ORMLite, and hands out one shared
 * helper and one cached DAO for that table. getDatabaseHelper builds the helper on its first call
 * and returns the same object after that, and callers then use getStudentDao for reads and writes.
 * The framework calls onCreate the first time the database is opened, and calls onUpgrade when the
 * stored schema version is lower than DATABASE_VERSION. A failure there is logged, not thrown.
 */
package com.jalridor.hmsh.ormlite.news;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.hmsh.common.CommonField;

import java.sql.SQLException;

public class DatabaseHelperIssueInfo extends OrmLiteSqliteOpenHelper {
    /**
     * The name is the shared prefix from CommonField joined to a fixed suffix, so changing either
     * part opens a different, empty database.
     */
    private static final String DATABASE_NAME = CommonField.datbase_name + "ormlitechat.db12";
    private static final int DATABASE_VERSION = 100;
    private Dao<IssueInfo, Integer> stuDao = null;
    private static DatabaseHelperIssueInfo databaseHelper;
    public DatabaseHelperIssueInfo(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    //这里使用单例模式
    public static DatabaseHelperIssueInfo getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelperIssueInfo(context);
        }
        return databaseHelper;
    }
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase,
                         ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, IssueInfo.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelperIssueInfo.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase,
                          ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            // With ignoreErrors set, a missing table does not stop the upgrade. Every stored
            // IssueInfo row is thrown away before the table is made again.
            TableUtils.dropTable(connectionSource, IssueInfo.class, true);
            onCreate(sqliteDatabase,connectionSource);
        } catch (SQLException e) {
            Log.e(DatabaseHelperIssueInfo.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }
    }
    public Dao<IssueInfo, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            // The DAO is built on first use and then reused. If getDao throws, the field stays
            // null and the next call tries again.
            stuDao = getDao(IssueInfo.class);
        }
        return stuDao;
    }
}
