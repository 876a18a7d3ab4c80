package com.welnovik.heydo.view.wheel.widget;

/**
 * WheelView开始与停止滚动监听器
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() and onScrollingFinished() method are called when wheel
 * scrolling started and ended interaction
 */
public interface OnWheelScrollListener {
    /**
     * WheelView 开始滚动时调用
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * WheelView 滚动停止时调用
     * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
