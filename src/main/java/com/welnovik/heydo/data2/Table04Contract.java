/*
 * Holds the name, the column names, an ascending sort on a0405 and the CREATE TABLE statement for
 * table a04. DatabaseManager.OpenHelper creates and drops the table through these constants.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/**
 * 群信息表
 */
public class Table04Contract
{
    public static final String TABLE_NAME = "a04";

    public static final class Columns04 implements BaseColumns
    {
        private Columns04()
        {
        }

        /**
         * 群ID
         */
        public static final String COLUMN_0401 = "a0401";
        /**
         * 群号码
         */
        public static final String COLUMN_0402 = "a0402";
        /**
         * 群总人数
         */
        public static final String COLUMN_0403 = "a0403";
        /**
         * 群名称
         */
        public static final String COLUMN_0404 = "a0404";
        /**
         * 群最后一条信息时间戳
         */
        public static final String COLUMN_0405 = "a0405";

        /**
         * Sorts by a0405 from smallest to largest, so the row with the lowest stored value comes
         * first.
         */
        public static final String SORT_0405_ASC = COLUMN_0405 + " ASC";
    }

    /**
     * a0403 and a0405 are INTEGER, so they sort numerically; a0401, a0402 and a0404 are TEXT.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns04._ID + " INTEGER PRIMARY KEY,"
            + Columns04.COLUMN_0401 + " TEXT,"
            + Columns04.COLUMN_0402 + " TEXT,"
            + Columns04.COLUMN_0404 + " TEXT,"
            + Columns04.COLUMN_0403 + " INTEGER,"
            + Columns04.COLUMN_0405 + " INTEGER"
            + ");";

}
