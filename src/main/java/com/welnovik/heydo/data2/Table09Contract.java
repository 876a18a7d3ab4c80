/*
 * Holds the name, twelve column names and the CREATE TABLE statement for table a09.
 * DatabaseManager.OpenHelper creates and drops it. The start and end times are kept as separate
 * hour and minute columns (a0902/a0903 and a0904/a0905), so any range check must combine the two
 * on each side.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/*
 *杯子清洗表
 */
public class Table09Contract
{
    public static final String TABLE_NAME = "a09";

    /**
     * The column constants are the keys for ContentValues when inserting or updating and for the
     * maps returned by DatabaseManager.query.
     */
    public static final class Columns09 implements BaseColumns
    {
        private Columns09()
        {
        }

        /**
         * 清洗类型(int)
         */
        public static final String COLUMN_0901 = "a0901";
        /**
         * 清洗开始（ 小时）(int)
         */
        public static final String COLUMN_0902 = "a0902";
        /**
         * 清洗开始（ 分钟)(int)
         */
        public static final String COLUMN_0903 = "a0903";
        /**
         * 清洗结束(小时)(int)
         */
        public static final String COLUMN_0904 = "a0904";
        /**
         * 清洗结束（分钟)(int)
         */
        public static final String COLUMN_0905 = "a0905";
        /**
         * 周(int)(第一个字节(0-6):星期一到星期日；第二个到第七个字节:表是每周哪天清洗)(int[])
         */
        public static final String COLUMN_0906 = "a0906";
        /**
         * 效果状态(int)
         */
        public static final String COLUMN_0907 = "a0907";
        /**
         * 温度校正(int)
         */
        public static final String COLUMN_0908 = "a0908";
        /**
         * 电导率校正(int)
         */
        public static final String COLUMN_0909 = "a0909";
        /**
         * 状态，0：禁用，1：启用(int)
         */
        public static final String COLUMN_0910 = "a0910";
        /**
         * WIFI字符串长度(int)
         */
        public static final String COLUMN_0911 = "a0911";
        /**
         * WIFI名称(string)
         */
        public static final String COLUMN_0912 = "a0912";
    }

    /**
     * Declares _ID as INTEGER PRIMARY KEY and all twelve data columns, a0901 to a0912, as INTEGER.
     * The table has no constraints beyond the primary key, so any number of rows can be stored and
     * nothing limits the hour or minute values.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns09._ID + " INTEGER PRIMARY KEY,"
            + Columns09.COLUMN_0901 + " INTEGER,"
            + Columns09.COLUMN_0902 + " INTEGER,"
            + Columns09.COLUMN_0903 + " INTEGER,"
            + Columns09.COLUMN_0904 + " INTEGER,"
            + Columns09.COLUMN_0905 + " INTEGER,"
            + Columns09.COLUMN_0906 + " INTEGER,"
            + Columns09.COLUMN_0907 + " INTEGER,"
            + Columns09.COLUMN_0908 + " INTEGER,"
            + Columns09.COLUMN_0909 + " INTEGER,"
            + Columns09.COLUMN_0910 + " INTEGER,"
            + Columns09.COLUMN_0911 + " INTEGER,"
            + Columns09.COLUMN_0912 + " INTEGER"
            + ");";

}
