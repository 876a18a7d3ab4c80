/*
 * Keeps one SQLite database behind a process-wide singleton and offers synchronized insert,
 * delete, update and query calls. Each call opens the database through the nested OpenHelper, runs
 * one statement and closes the database again. OpenHelper builds the schema from the
 * CREATE_TABLE_SQL strings of the table contract classes. When the stored version is below
 * DB_VERSION, it drops those tables and rebuilds them, so an upgrade discards every stored row. If
 * only a read-only database, or none, can be opened, each call does nothing and returns 0 or an
 * empty list.
 */
package com.welnovik.heydo.data2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.welnovik.heydo.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库管理
 */
public class DatabaseManager
{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops and
     * recreates every table listed there and so loses their data.
     */
    private static final int DB_VERSION = 2;
    /**
     * Created lazily by getInstance; the static synchronized method keeps two threads from
     * building two managers.
     */
    private static DatabaseManager instance;
    private OpenHelper openHelper;
    private static final String DB_NAME = "com_welnovik_heydo.db";

    /**
     * 获得数据库管理
     *
     * @param context 上下文
     * @return 数据库管理
     */
    public static synchronized DatabaseManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is stored instead of the caller's context, so the long-lived
            // singleton never holds on to a short-lived Activity.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to get a manager, which is what makes the
     * synchronized methods below serialize all access through it.
     */
    private DatabaseManager(Context context)
    {
        openHelper = new OpenHelper(context.getApplicationContext());
    }

    /**
     * 删除（注意：线程同步）
     *
     * @param tableName 表名
     * @param whereClause   条件语句
     * @param whereArgs 值数组
     */
    public synchronized int delete(String tableName, String whereClause, String[] whereArgs)
    {
        int i = 0;
        SQLiteDatabase db = openDatabase();
        // A null or read-only database skips the delete and returns 0, the same as when no row
        // matched.
        if (db != null && !db.isReadOnly())
        {
            i = db.delete(tableName, whereClause, whereArgs);
            // The database is closed after every call. Because the methods are synchronized on the
            // singleton, no other call through this manager can be using the database at that
            // moment.
            db.close();
        }
        return i;
    }

    /**
     * 插入（注意：线程同步）
     *
     * @param tableName     表名
     * @param initialValues 初始值对象
     * @return id
     */
    public synchronized long insert(String tableName, ContentValues initialValues)
    {
        long id = 0;
        SQLiteDatabase db = openDatabase();
        if (db != null && !db.isReadOnly())
        {
            // SQLiteDatabase.insert returns the new row id or -1 when the insert fails, so callers
            // can get 0 (nothing attempted) or -1 (insert failed).
            id = db.insert(tableName, null, initialValues);
            db.close();
        }
        return id;
    }

    /**
     * 查询（注意：线程同步）
     *
     * @param tableName   表名
     * @param columns     列名
     * @param selection   条件语句
     * @param selectionArgs 值数组
     * @param orderBy       排序
     * @return 结果
     */
    public synchronized List<HashMap<String, String>> query(String tableName, String[] columns,
                                                            String selection, String[] selectionArgs, String orderBy)
    {
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        SQLiteDatabase db = openDatabase();
        if (db != null && !db.isReadOnly())
        {
            // Logs the calling thread's id and name at error level on every query.
            Logger.getInstance().error("dbhelper--query---thread id=" +   Thread.currentThread().getId() + " name is" +   Thread.currentThread().getName() );

            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, orderBy);
            // An empty result skips the loop, so the caller gets an empty list rather than null.
            if (cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    for (String it : cursor.getColumnNames())
                    {
                        // Every column is read with getString, so INTEGER values come back as text
                        // (for example 5 becomes "5"), and SQL NULL becomes a null map value.
                        map.put(it, cursor.getString(cursor.getColumnIndex(it)));
                    }
                    list.add(map);
                } while (cursor.moveToNext());
            }
            if (cursor != null)
            {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    /**
     * 更新（注意：线程同步）
     *
     * @param tableName     表名
     * @param initialValues 初始值对象
     * @param whereClause   条件语句
     * @param whereArgs     值数组
     * @return 更新的行数
     */
    public synchronized int update(String tableName, ContentValues initialValues,
                                   String whereClause, String[] whereArgs)
    {
        int count = 0;
        SQLiteDatabase db = openDatabase();
        // Same read-only guard as the other writers; a skipped update reports 0 rows changed.
        if (db != null && !db.isReadOnly())
        {
            count = db.update(tableName, initialValues, whereClause, whereArgs);
            db.close();
        }
        return count;
    }

    /**
     * 打开数据库
     *
     * @return SQLite数据库，先尝试可写，失败时退为只读，都失败时为null
     */
    private SQLiteDatabase openDatabase()
    {
        SQLiteDatabase db = null;
        try
        {
            // getWritableDatabase throws SQLiteException when the file can't be opened for
            // writing. In that case a read-only handle is tried, which the public methods then
            // treat as unusable.
            db = openHelper.getWritableDatabase();
        }
        catch (SQLiteException e)
        {
            try
            {
                db = openHelper.getReadableDatabase();
            }
            catch (SQLiteException e1)
            {
                // If both attempts fail, null is returned and every public method returns its
                // default value without touching the database.
                e1.printStackTrace();
            }
        }
        return db;
    }

    public static class OpenHelper extends SQLiteOpenHelper
    {
        public OpenHelper(Context context)
        {
            // The null factory selects the default cursor factory; the name and version decide
            // when onCreate or onUpgrade runs.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Runs once, when the database file is first created, and builds every table from its
            // contract class.
            db.execSQL(Table01Contract.CREATE_TABLE_SQL);
            db.execSQL(Table03Contract.CREATE_TABLE_SQL);
            db.execSQL(Table04Contract.CREATE_TABLE_SQL);
            db.execSQL(Table05Contract.CREATE_TABLE_SQL);
            db.execSQL(Table10Contract.CREATE_TABLE_SQL);
            db.execSQL(Table08Contract.CREATE_TABLE_SQL);
            db.execSQL(Table09Contract.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Drops each table whatever oldVersion is, so no migration keeps rows across a version
            // bump.
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table01Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table03Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table04Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table05Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table10Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table08Contract.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS "
                    + Table09Contract.TABLE_NAME);
            // Rebuilds the empty schema through the same path as a fresh install.
            onCreate(db);
        }
    }
}
