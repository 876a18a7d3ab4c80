/*
 * Holds the name, the column names and the CREATE TABLE statement for table a01, together with a
 * MessageType enum of integer codes. DatabaseManager.OpenHelper runs CREATE_TABLE_SQL and drops
 * the table by TABLE_NAME. Callers use the column constants as keys in ContentValues and in the
 * maps returned by query.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/**
 * 消息表
 */
public class Table01Contract
{
    public static final String TABLE_NAME = "a01";

    public static final class Columns01 implements BaseColumns
    {
        private Columns01()
        {
        }

        /**
         * 群id
         */
        public static final String COLUMN_0101 = "a0101";
        /**
         * 发送者ID
         */
        public static final String COLUMN_0102 = "a0102";
        /**
         * 发送者昵称
         */
        public static final String COLUMN_0103 = "a0103";
        /**
         * 消息类型
         */
        public static final String COLUMN_0104 = "a0104";
        /**
         * 查看状态
         */
        public static final String COLUMN_0105 = "a0105";
        /**
         * 校验状态
         */
        public static final String COLUMN_0106 = "a0106";
        /**
         * 消息具体内容
         */
        public static final String COLUMN_0107 = "a0107";

        /**
         * Meant for the orderBy argument of DatabaseManager.query; it sorts rows by a0107 from
         * largest to smallest.
         */
        public static final String SORT_0107_DESC = COLUMN_0107 + " DESC";
    }

    /**
     * _ID from BaseColumns becomes INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves
     * it out. a0101–a0103 are TEXT and a0104–a0107 are INTEGER.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns01._ID + " INTEGER PRIMARY KEY,"
            + Columns01.COLUMN_0101 + " TEXT,"
            + Columns01.COLUMN_0102 + " TEXT,"
            + Columns01.COLUMN_0103 + " TEXT,"
            + Columns01.COLUMN_0104 + " INTEGER,"
            + Columns01.COLUMN_0105 + " INTEGER,"
            + Columns01.COLUMN_0106 + " INTEGER,"
            + Columns01.COLUMN_0107 + " INTEGER"
            + ");";

    public static enum MessageType
    {
        /**
         * Codes 0, 1 and 2 are the stored integers, presumably those written to the a0104 column.
         */
        ENTRY_ADD_REQUEST(0), CHAT_RECORD(1), MSG(2);

        private int code;

        private MessageType(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }

        @Override
        public String toString()
        {
            // Returns the code as decimal text, for example MSG gives "2". That lets the value be
            // passed straight as a selection argument or compared with the String values that
            // query returns.
            return "" + code;
        }
    }
}
