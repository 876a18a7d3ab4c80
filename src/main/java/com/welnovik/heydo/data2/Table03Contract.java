/*
 * Holds the name, the column names, an ascending sort on a0301 and the CREATE TABLE statement for
 * table a03. DatabaseManager.OpenHelper creates and drops the table through these constants.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/**
 * 好友信息表
 */
public class Table03Contract
{
    public static final String TABLE_NAME = "a03";

    public static final class Columns03 implements BaseColumns
    {
        private Columns03()
        {
        }

        /**
         * 用户ID
         */
        public static final String COLUMN_0301 = "a0301";
        /**
         * 用户号码
         */
        public static final String COLUMN_0302 = "a0302";
        /**
         * 唯一用户字符串
         */
        public static final String COLUMN_0303 = "a0303";
        /**
         * 是否星标标注
         */
        public static final String COLUMN_0304 = "a0304";
        /**
         * 用户昵称
         */
        public static final String COLUMN_0305 = "a0305";

        /**
         * Pass as orderBy to DatabaseManager.query; because a0301 is TEXT, the order is string
         * order, so "10" sorts before "9".
         */
        public static final String SORT_0301_ASC = COLUMN_0301 + " ASC";
    }

    /**
     * a0305 is declared before a0304. Rows are read by column name, so this order has no effect on
     * callers. a0304 is the only INTEGER data column.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns03._ID + " INTEGER PRIMARY KEY,"
            + Columns03.COLUMN_0301 + " TEXT,"
            + Columns03.COLUMN_0302 + " TEXT,"
            + Columns03.COLUMN_0303 + " TEXT,"
            + Columns03.COLUMN_0305 + " TEXT,"
            + Columns03.COLUMN_0304 + " INTEGER"
            + ");";

}
