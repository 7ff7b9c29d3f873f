/*
 * Opens the SQLite chat database through ORMLite, creates six tables in it and hands out cached
 * DAOs for five of them. Callers get the shared helper from getDatabaseHelper and then call a
 * getStudentDao method. Raising DATABASE_VERSION makes Android run onUpgrade on existing installs,
 * which drops every table and rebuilds it, so all stored rows are lost. ChatForumInfo gets a table
 * here but no DAO getter.
 */
package com.jalridor.hmsh.chatnew.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalridor.hmsh.chatdelete.Wfforumnoteuseraction;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.CommonField;

import java.sql.SQLException;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Each of these five fields stays null until its getter is first called. After that, the same
     * DAO is returned for the life of this helper.
     */
    private Dao<ChatNewListInfo, Integer> stuDao = null;
    private Dao<ContactListInfo, Integer> stuDao1 = null;
    private Dao<FriendsListInfo, Integer> stuDao2 = null;
    private Dao<UserInfo, Integer> stuDao3 = null;
    private Dao<Wfforumnoteuseraction, Integer> stuDao4 = null;
    /**
     * The file name is CommonField.datbase_name followed by "ormlitechat.db". Changing that prefix
     * opens a different, empty database rather than renaming the old one.
     */
    private final static String DATABASE_NAME = CommonField.datbase_name+"ormlitechat.db";
    private static DataBaseHelper databaseHelper;
    private final static int DATABASE_VERSION = 35;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the shared helper lazily. The context passed on the first call is the one kept, and
     * later arguments are ignored. The public constructor still allows separate instances that do
     * not share this DAO cache.
     */
    public static DataBaseHelper getDatabaseHelper(Context context) {
        if (databaseHelper == null) {
            databaseHelper = new DataBaseHelper(context);
        }
        return databaseHelper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, ChatNewListInfo.class);
            TableUtils.createTable(connectionSource, ChatForumInfo.class);
            TableUtils.createTable(connectionSource, ContactListInfo.class);
            TableUtils.createTable(connectionSource, FriendsListInfo.class);
            TableUtils.createTable(connectionSource, UserInfo.class);
            TableUtils.createTable(connectionSource, Wfforumnoteuseraction.class);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Unable to create datbases", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            TableUtils.dropTable(connectionSource, ChatNewListInfo.class, true);
            TableUtils.dropTable(connectionSource, ChatForumInfo.class, true);
            TableUtils.dropTable(connectionSource, ContactListInfo.class, true);
            TableUtils.dropTable(connectionSource, FriendsListInfo.class, true);
            TableUtils.dropTable(connectionSource, UserInfo.class, true);
            TableUtils.dropTable(connectionSource, Wfforumnoteuseraction.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(DataBaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new "
                    + newVersion, e);
        }

    }

    /**
     * If getDao throws, the cache stays null and the next call tries again.
     */
    public Dao<ChatNewListInfo, Integer> getStudentDao() throws SQLException {
        if (stuDao == null) {
            stuDao = getDao(ChatNewListInfo.class);
        }
        return stuDao;
    }
    public Dao<ContactListInfo, Integer> getStudentDao1() throws SQLException {
        if (stuDao1 == null) {
            stuDao1 = getDao(ContactListInfo.class);
        }
        return stuDao1;
    }
    public Dao<FriendsListInfo, Integer> getStudentDao2() throws SQLException {
        if (stuDao2 == null) {
            stuDao2 = getDao(FriendsListInfo.class);
        }
        return stuDao2;
    }
    public Dao<UserInfo, Integer> getStudentDao3() throws SQLException {
        if (stuDao3 == null) {
            stuDao3 = getDao(UserInfo.class);
        }
        return stuDao3;
    }
    public Dao<Wfforumnoteuseraction, Integer> getStudentDao4() throws SQLException {
        if (stuDao4 == null) {
            stuDao4 = getDao(Wfforumnoteuseraction.class);
        }
        return stuDao4;
    }
}
