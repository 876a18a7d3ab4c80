/*
 * Creates the SQLite file "HeyDo" at version 1 by running every statement in create_tables, in
 * array order, when the file is first opened. The constructor only passes the name and version to
 * SQLiteOpenHelper. The framework calls onCreate on the first getWritableDatabase or
 * getReadableDatabase call for a missing file. onUpgrade is empty, so raising the version runs no
 * migration.
 */
package com.welnovik.heydo.content_provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "DatabaseHelper";
	/**
	 * These are read once, by the constructor's super call, so changing them after a helper exists
	 * has no effect on it.
	 */
	private static String DATABASE_NAME = "HeyDo";
	private static int DATABASE_VERSION = 1;
	/**
	 * Each statement uses "if not exists", so running the list on a file that already holds a
	 * table skips that table instead of failing; the last statement keys on id rather than a0.
	 */
	private static String[] create_tables = new String[] {
	// 用户相关表
	"CREATE TABLE if not exists  a01 (a0 integer PRIMARY KEY AUTOINCREMENT, a0101 text, a0102 text, a0103 text, a0104 text, a0105 integer, a0106 text, a0107 text);",
	// 好友关系链表
	"CREATE TABLE if not exists  a02 (a0 integer PRIMARY KEY AUTOINCREMENT, a0201 text, a0202 text);",
	// 会话表
	"CREATE TABLE if not exists  a03 (a0 integer PRIMARY KEY AUTOINCREMENT, a0301 text, a0302 text, a0303 text, a0304 integer, a0305 text, a0306 text);",
	// 聊天消息
	"CREATE TABLE if not exists a04 (a0 integer PRIMARY KEY AUTOINCREMENT, a0401 text, a0402 text, a0403 text, a0404 text, a0405 text);",
	// 储存联系人头像昵称相关等
	"CREATE TABLE if not exists  a05 (a0 integer PRIMARY KEY AUTOINCREMENT, a0501 text, a0502 text, a0503 text, a0504 text, a0505 text, a0506 text, a0507 text, a0508 text, a0509 integer, a0510 integer, a0511 integer, a0512 text, a0513 text, a0514 text, a0515 text, a0516 text);",
	// 喝水记录表
	"CREATE TABLE if not exists  a06 (a0 integer PRIMARY KEY AUTOINCREMENT, record_user text, drink_ppm integer, drink_temperature integer, drink_time integer, drink_water integer, re_updated integer);",
	// 统计表
	"CREATE TABLE if not exists  a07 (a0 integer PRIMARY KEY AUTOINCREMENT, record_mac text, record_num integer, record_time text, record_type integer, record_ppm integer);",
	// 提醒表
	"CREATE TABLE if not exists  a08 (a0 integer PRIMARY KEY AUTOINCREMENT, remind_type text, remind_time integer, remind_status integer, remind_rate integer, remind_tipSound integer);",
	// 事件表
	"CREATE TABLE if not exists  a09 (a0 integer PRIMARY KEY AUTOINCREMENT, record_mac text, record_num integer, record_state integer, record_time text, record_ppm integer);",

	"create table if not exists test(id integer primary key, content text);" };

	/**
	 * Nothing is opened here, and no SQL runs until a database is first requested.
	 */
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A failing statement ends the loop, so the tables after it are not created. The exception
		// is logged and swallowed, so onCreate returns normally and the file is still stamped with
		// DATABASE_VERSION.
		try {
			for (String table : create_tables) {
				db.execSQL(table);
			}
			Log.d(TAG, "oncreate exeSql");
		} catch (SQLException e) {
			e.printStackTrace();
			Log.d(TAG, "oncreate exception");
		}
	}

	/**
	 * With no body, a file at an older version keeps its existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
