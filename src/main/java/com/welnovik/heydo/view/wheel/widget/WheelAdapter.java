package com.welnovik.heydo.view.wheel.widget;

/**
 * WheelView的滚轮数据适配器
 * Wheel items adapter interface
 */
public interface WheelAdapter {
	 /**
     * Returns items count
     * @return the items count
     */
    public int getItemsCount();
    
    /**
     * Returns a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * Returns maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * 
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
