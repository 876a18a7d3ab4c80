/*
 * Holds the name, the column names and the CREATE TABLE statement for table a08, whose six data
 * columns are all integers. DatabaseManager.OpenHelper creates and drops it. Unlike the other
 * contracts, it defines no sort constant.
 */
package com.welnovik.heydo.data2;

import android.provider.BaseColumns;

/*
 *杯子运行数据结构
 */
public class Table08Contract {
    public static final String TABLE_NAME = "a08";

    /**
     * The private constructor keeps this class a holder of constants only; _ID comes from
     * BaseColumns.
     */
    public static final class Columns08 implements BaseColumns {
        private Columns08() {
        }

        /**
         * 电量(int)
         */
        public static final String COLUMN_0801 = "a0801";
        /**
         * 充电状态，0：不充电，1：充电状态(int)
         */
        public static final String COLUMN_0802 = "a0802";
        /**
         * 工作状态，0：运行， 1：升级(int)
         */
        public static final String COLUMN_0803 = "a0803";
        /**
         * 上盖状态，0：关盖，1：开盖(int)
         */
        public static final String COLUMN_0804 = "a0804";
        /**
         * 工作模式，0：少喝模式，1：快乐模式，2：随意模式(int)
         */
        public static final String COLUMN_0805 = "a0805";
        /**
         * 表示当前程序在f82还是在改字库中(int)
         */
        public static final String COLUMN_0806 = "a0806";
    }

    /**
     * All six data columns are INTEGER and have no default, so a column left out of an insert
     * stays NULL and is read back as a null map value.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + Columns08._ID + " INTEGER PRIMARY KEY,"
            + Columns08.COLUMN_0801 + " INTEGER,"
            + Columns08.COLUMN_0802 + " INTEGER,"
            + Columns08.COLUMN_0803 + " INTEGER,"
            + Columns08.COLUMN_0804 + " INTEGER,"
            + Columns08.COLUMN_0805 + " INTEGER,"
            + Columns08.COLUMN_0806 + " INTEGER"
            + ");";

}
