/*
 * Names table a05 and its columns, and builds its CREATE statement, which DbHelper.DatabaseHelper
 * runs on creation and upgrade. Callers pass TABLE_NAME and the VCardColumns constants to
 * DbHelper's methods.
 */
package com.welnovik.heydo.db;

import android.provider.BaseColumns;

/** 联系人信息表  */
public class VCardManager {

	public static final String TABLE_NAME = "a05";

	/**
	 * The private constructor prevents instances. BaseColumns adds _ID ("_id"), which CREATE_SQL
	 * uses as the primary key.
	 */
	public static final class VCardColumns implements BaseColumns {

		private VCardColumns() {
		}

		/**
		 * USERID is a TEXT column, so the order is textual: "10" sorts before "9".
		 */
		public static final String DEFAULT_SORT_ORDER = "a0501 ASC";

		public static final String USERID = "a0501";

		public static final String NICKNAME = "a0502";

		public static final String PRESENCE = "a0503";

		public static final String COUNTRY = "a0504";

		public static final String PROVINCE = "a0505";

		public static final String ADDRESS = "a0506";

		public static final String GENDER = "a0507";

		public static final String SIGN = "a0508";

		public static final String BIRTHDAY = "a0509";

		public static final String BIRTHDAY_SECOND = "a0510";

		public static final String ONLINE_TIME = "a0511";

		public static final String REAL_NAME = "a0512";

		public static final String BLOOD_GROUP = "a0513";

		public static final String PHONE = "a0514";

		public static final String OCCUPATION = "a0515";

		public static final String EMAIL = "a0516";

	}

	/**
	 * There is no IF NOT EXISTS here, so the statement throws if a05 already exists. onUpgrade
	 * drops the table before it calls onCreate. Only BIRTHDAY, BIRTHDAY_SECOND and ONLINE_TIME are
	 * INTEGER.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
			+ VCardColumns.USERID + " TEXT," + VCardColumns.NICKNAME + " TEXT,"
			+ VCardColumns.PRESENCE + " TEXT," + VCardColumns.COUNTRY
			+ " TEXT," + VCardColumns.PROVINCE + " TEXT,"
			+ VCardColumns.ADDRESS + " TEXT," + VCardColumns.GENDER + " TEXT,"
			+ VCardColumns.SIGN + " TEXT," + VCardColumns.BIRTHDAY
			+ " INTEGER," + VCardColumns.BIRTHDAY_SECOND + " INTEGER,"
			+ VCardColumns.ONLINE_TIME + " INTEGER,"
			+ VCardColumns.REAL_NAME + " TEXT," + VCardColumns.BLOOD_GROUP
			+ " TEXT," + VCardColumns.PHONE + " TEXT,"
			+ VCardColumns.OCCUPATION + " TEXT," + VCardColumns.EMAIL
			+ " TEXT" + ");";
}
