/*
 * Holds the name, sixteen column names, an ascending sort on a0501 and the CREATE TABLE statement
 * for table a05. DatabaseManager.OpenHelper creates and drops the table through these constants.
 * Nothing in the schema makes a pair of a0501 and a0502 unique, so inserting the same pair twice
 * stores two rows.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/**
 * 群成员信息表
 */
public class Table05Contract
{
    public static final String TABLE_NAME = "a05";

    public static final class Columns05 implements BaseColumns
    {
        private Columns05()
        {
        }

        /**
         * 群ID
         */
        public static final String COLUMN_0501 = "a0501";
        /**
         * 成员ID
         */
        public static final String COLUMN_0502 = "a0502";
        /**
         * 昵称
         */
        public static final String COLUMN_0503 = "a0503";
        /**
         * 性别
         */
        public static final String COLUMN_0504 = "a0504";
        /**
         * 身份
         */
        public static final String COLUMN_0505 = "a0505";
        /**
         * 星座
         */
        public static final String COLUMN_0506 = "a0506";
        /**
         * 个性签名
         */
        public static final String COLUMN_0507 = "a0507";
        /**
         * 个人喜好
         */
        public static final String COLUMN_0508 = "a0508";
        /**
         * 成员号码
         */
        public static final String COLUMN_0509 = "a0509";
        /**
         * 唯一字符串
         */
        public static final String COLUMN_0510 = "a0510";
        /**
         * 是否对群提醒
         */
        public static final String COLUMN_0511 = "a0511";
        /**
         * 电话
         */
        public static final String COLUMN_0512 = "a0512";
        /**
         * 邮箱
         */
        public static final String COLUMN_0513 = "a0513";
        /**
         * 地址
         */
        public static final String COLUMN_0514 = "a0514";
        /**
         * QQ
         */
        public static final String COLUMN_0515 = "a0515";
        /**
         * 微信
         */
        public static final String COLUMN_0516 = "a0516";

        /**
         * a0501 is TEXT, so this orders rows by string comparison rather than numerically.
         */
        public static final String SORT_0501_ASC = COLUMN_0501 + " ASC";
    }

    /**
     * a0509, a0510 and a0511 are declared INTEGER and every other data column is TEXT. Values read
     * back through DatabaseManager.query arrive as Strings either way. Only _ID is a key; no
     * column has a uniqueness or NOT NULL constraint.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns05._ID + " INTEGER PRIMARY KEY,"
            + Columns05.COLUMN_0501 + " TEXT,"
            + Columns05.COLUMN_0502 + " TEXT,"
            + Columns05.COLUMN_0503 + " TEXT,"
            + Columns05.COLUMN_0504 + " TEXT,"
            + Columns05.COLUMN_0505 + " TEXT,"
            + Columns05.COLUMN_0506 + " TEXT,"
            + Columns05.COLUMN_0507 + " TEXT,"
            + Columns05.COLUMN_0508 + " TEXT,"
            + Columns05.COLUMN_0509 + " INTEGER,"
            + Columns05.COLUMN_0510 + " INTEGER,"
            + Columns05.COLUMN_0511 + " INTEGER,"
            + Columns05.COLUMN_0512 + " TEXT,"
            + Columns05.COLUMN_0513 + " TEXT,"
            + Columns05.COLUMN_0514 + " TEXT,"
            + Columns05.COLUMN_0515 + " TEXT,"
            + Columns05.COLUMN_0516 + " TEXT"
            + ");";

}
