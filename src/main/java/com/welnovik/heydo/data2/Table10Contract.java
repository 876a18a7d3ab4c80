/*
 * Holds the name, the column names and the CREATE TABLE statement for table a10. Unlike the other
 * contracts, its columns have readable SQL names instead of numbered ones.
 * DatabaseManager.OpenHelper creates and drops the table through these constants.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/**
 * 喝水记录数据表
 */
public class Table10Contract {
    public static final String TABLE_NAME = "a10";

    /**
     * Because the SQL names here equal the constant names in lower case, keys in query result maps
     * read as, for example, "drink_time".
     */
    public static final class Columns10 implements BaseColumns {
        private Columns10() {
        }

        /**
         * record用户的id(StringWupUser)
         */
        public static final String RECORD_USER = "record_user";
        /*******
         * 杯子MAC地址(WupString)
         */
        public static final String MAC = "mac";

        /**
         * 宝宝标志(int) 1:宝宝 0:成人
         */
        public static final String ERTONG = "ertong";

        /**
         * 记录id(WupInt64)
         */
        public static final String DRINK_ID = "drink_id";

        /**
         * 记录类型(WupInt) 用于区分心跳数据等
         */
        public static final String RECORD_TYPE = "record_type";
        /*******
         * 喝水时间(WupInt64)
         */
        public static final String DRINK_TIME = "drink_time";

        /**
         * 喝水量(WupInt)
         */
        public static final String DRINK_WATER = "drink_water";

        /**
         * 喝水温度(WupInt)
         */
        public static final String DRINK_TEMPERATURE = "drink_temperature";

        /**
         * 喝水ppm(WupInt)
         */
        public static final String DRINK_PPM = "drink_ppm";

        /**
         * 数据是否已同步(WupInt)
         */
        public static final String RE_UPDATED = "re_updated";
    }

    /**
     * record_user and mac are TEXT and the other nine data columns are INTEGER. SQLite INTEGER
     * holds values up to 64 bits, so Java long values such as drink_id and drink_time fit without
     * loss. Nothing makes drink_id unique, so storing the same record twice adds a second row.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns10._ID + " INTEGER PRIMARY KEY,"
            + Columns10.RECORD_USER + " TEXT,"
            + Columns10.MAC + " TEXT,"
            + Columns10.ERTONG + " INTEGER,"
            + Columns10.DRINK_ID + " INTEGER,"
            + Columns10.RECORD_TYPE + " INTEGER,"
            + Columns10.DRINK_TIME + " INTEGER,"
            + Columns10.DRINK_WATER + " INTEGER,"
            + Columns10.DRINK_TEMPERATURE + " INTEGER,"
            + Columns10.DRINK_PPM + " INTEGER,"
            + Columns10.RE_UPDATED + " INTEGER"
            + ");";

}
