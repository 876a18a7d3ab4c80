/*
 * Exercises the app's content provider under authority com.welnovik.heydo from buttons in the
 * test_database layout. Each click handler builds a content URI for the table in testTable, adding
 * separtor and id for single-row calls (giving the path a09/2), and calls the ContentResolver.
 * Queries go through displayContact, which prints the cursor into the result TextView, while
 * insert, update and delete only log what the resolver returns.
 */
package com.welnovik.heydo.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welnovik.heydo.R;

/**
 * 数据库和provider的测试
 */
public class DatabaseActivity extends Activity {
	private static final String TAG = "DatabaseActivity";
	private TextView result;
	private ContentResolver resolver;
	private String testTable = "a09";
	private int id = 2;
	private char separtor = '/';

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_database);
		result = (TextView) findViewById(R.id.result);
		resolver = getContentResolver();
	}

	/**
	 * 获取上面指定的表的所有相应的数据
	 * 
	 * @param v
	 */
	public void getAll(View v) {
		Log.d(TAG, "getAll called");
		Uri testUri = Uri.parse("content://com.welnovik.heydo/" + testTable);
		Cursor c = resolver.query(testUri, null, null, null, null);
		displayContact(c);

	}

	/**
	 * 插入一行数据到上面的表中，数据库中设定不能为null的地方应该有值。
	 * 
	 * @param v
	 */
	public void add(View v) {
		Log.d(TAG, "add is called");
		Uri testUri = Uri.parse("content://com.welnovik.heydo/" + testTable);
		ContentValues values = new ContentValues();
		values.put("record_mac", "0");
		values.put("record_num", 0);
		values.put("record_state", 0);
		values.put("record_ppm", 0);
		values.put("record_time", 0);
		// insert returns the URI the provider gives the new row, which is only logged.
		Uri uri = resolver.insert(testUri, values);
		Log.d(TAG, "uri" + uri);
	}

	/**
	 * 根据上面的ID 更新表中的对应ID字段 可以使用{@link #getById(View)}查看结果。
	 * 
	 * @param v
	 */
	public void update(View v) {
		Uri updateUri = Uri.parse("content://com.welnovik.heydo/" + testTable
				+ separtor + id);
		ContentValues values = new ContentValues();
		values.put("record_mac", "update " + id);
		// count is the number of rows the provider reports changed; 0 means no row matched id.
		int count = resolver.update(updateUri, values, null, null);
		Log.d(TAG, "update ：" + count);
	}

	/**
	 * 根据ID 删除满足条件的行。
	 * 
	 * @param v
	 */
	public void delete(View v) {
		Uri deleteUri = Uri.parse("content://com.welnovik.heydo/" + testTable
				+ separtor + id);
		// deleteid receives the row count that ContentResolver.delete returns.
		int deleteid = resolver.delete(deleteUri, null, null);
		Log.d(TAG, "delete id:" + deleteid);
	}

	/**
	 * 根据上面的ID 获取相应的表中的字段。
	 * 
	 * @param v
	 */
	public void getById(View v) {
		Uri getUri = Uri.parse("content://com.welnovik.heydo/" + testTable
				+ separtor + id);
		Cursor c = resolver.query(getUri, null, null, null, null);
		displayContact(c);
	}

	/**
	 * 显示相应的操作结果，和用cursor获取provider提供的数据的一样
	 * 
	 * @param c
	 */
	public void displayContact(Cursor c) {
		Log.d(TAG, "cursor is null:" + (c == null));
		// Output is a header line of column names, then one line per row, each value followed by a
		// space; for columns _id and record_mac and one row this gives "_id record_mac " then "2
		// update 2 ". An empty cursor fails moveToFirst and leaves only the header.
		StringBuilder builder = new StringBuilder();
		String[] name = c.getColumnNames();
		int length = name.length;
		Log.d(TAG, "length:" + length);
		for (int i = 0; i < length; i++) {
			builder.append(name[i]);
			builder.append(' ');
		}
		builder.append('\n');
		if (c.moveToFirst())
			do {
				for (int i = 0; i < length; i++) {
					builder.append(c.getString(i));
					builder.append(' ');
				}
				builder.append('\n');
			} while (c.moveToNext());
		// The cursor is closed here, so callers must not use it after passing it in.
		c.close();

		Log.d(TAG, "result:\n" + builder);
		result.setText(builder);
	}
}
