package com.welnovik.heydo.data;

/**
 * 类描述：饮用记录的实体
 */

public class DrinkRecord {

    /**
     * Fields are public and unchecked; nothing here fixes the date or time format.
     */
    public String date;         // 日期
    public String time;         // 时间
    public int amount;          // 饮用量
}
