/*
 * Names table a04 and its columns for DbHelper's generic insert, query, update and delete calls,
 * and builds the CREATE statement that DbHelper.DatabaseHelper runs.
 */
package com.welnovik.heydo.db;

import android.provider.BaseColumns;

public class MsgManager {

	public static final String TABLE_NAME = "a04";

	public static final class MsgColumns implements BaseColumns {

		private MsgColumns() {
		}

		/**
		 * LOCAL_DATE is an INTEGER column, so rows sort numerically, smallest value first.
		 */
		public static final String DEFAULT_SORT_ORDER = "a0405 ASC";

		public static final String SENDER = "a0401";

		public static final String RECEIVER = "a0402";

		public static final String CREATE_DATE = "a0403";

		public static final String LOCAL_DATE = "a0405";

		public static final String CONTENT = "a0404";

	}

	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
			+ " (" + BaseColumns._ID + " INTEGER PRIMARY KEY,"
			+ MsgColumns.SENDER + " TEXT," + MsgColumns.RECEIVER + " TEXT,"
			+ MsgColumns.CONTENT + " TEXT," + MsgColumns.CREATE_DATE
			+ " INTEGER," + MsgColumns.LOCAL_DATE + " INTEGER" + ");";

}
