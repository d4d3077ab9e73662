/*
 * Creates and manages the SQLite database "medialibrary.db" with three tables: media_library holds
 * song entries per library name, terminal_group holds group names with a client_list text, and
 * terminal holds terminal name, IP and online and selection flags. SQLiteOpenHelper calls onCreate
 * on a fresh database and onUpgrade when the stored version is below VERSION. In this class
 * onUpgrade ignores both version numbers and drops and rebuilds every table, so each schema bump
 * empties all stored rows.
 */
package com.branevia.ipbroadcastitc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs run onUpgrade, which here wipes all three tables
     * rather than migrating them.
     */
    private final static int VERSION = 3;


    /**
     * 数据库名
     */
    private static final String DB_NAME = "medialibrary.db";

    /**
     * 创建的音乐库表的sql语句
     */
    private static final String SQL_CREATE_MEDIALIB_INFO = "create table media_library" +
            "(_id integer primary key autoincrement," +
            "media_library_name text, " +
            "song_path text, " +
            "song_name text," +
            "is_select text)";

    /**
     * 创建的终端组表 sql语句
     */
    private static final String SQL_CREATE_TERMINAL_GROUP_INFO = "create table terminal_group" +
            "(_id integer primary key autoincrement," +
            "terminal_group_name text, " +
            "client_list text)";


    /**
     * 创建的终端表 sql语句
     */
    private static final String SQL_CREATE_TERMINAL_INFO = "create table terminal" +
            "(_id integer primary key autoincrement," +
            "terminal_name text, " +
            "terminal_ip text," +
            "is_online text," +
            "is_select text)";
    /**
     * 删除音乐库表的sql语句
     */
    private static final String SQL_DROP_MEDIALIB_INFO = "drop table if exists media_library";


    /**
     * 删除终端组表的sql语句
     */
    private static final String SQL_DROP_TERMINAL_GROUP_INFO = "drop table if exists terminal_group";


    /**
     * 删除终端表的sql语句
     */
    private static final String SQL_DROP_TERMINAL_INFO = "drop table if exists terminal";

    private static DBHelper dbHelper = null;

    private DBHelper(Context context) {
        // Passing null as the cursor factory makes SQLite use its default cursor.
        super(context, DB_NAME, null, VERSION);
    }

    public static DBHelper getInstance(Context context) {
        dbHelper = new DBHelper(context);
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_MEDIALIB_INFO);
        db.execSQL(SQL_CREATE_TERMINAL_GROUP_INFO);
        db.execSQL(SQL_CREATE_TERMINAL_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each table is dropped before it is created again, because "if exists" makes the drop
            // a no-op when a table is missing.
            db.execSQL(SQL_DROP_MEDIALIB_INFO);
            db.execSQL(SQL_CREATE_MEDIALIB_INFO);
            db.execSQL(SQL_DROP_TERMINAL_GROUP_INFO);
            db.execSQL(SQL_CREATE_TERMINAL_GROUP_INFO);
            db.execSQL(SQL_DROP_TERMINAL_INFO);
            db.execSQL(SQL_CREATE_TERMINAL_INFO);

    }
}
