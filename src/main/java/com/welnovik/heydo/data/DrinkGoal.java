package com.welnovik.heydo.data;

/**
 * 类描述：饮用目标实体
 */

public class DrinkGoal {

    public String name; //目标名称
    /**
     * Plain int; nothing in this class keeps it within 0 to 23.
     */
    public int hour;    //目标小时时间
}
