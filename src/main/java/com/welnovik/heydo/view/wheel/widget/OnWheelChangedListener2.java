package com.welnovik.heydo.view.wheel.widget;

/**
 * Wheel listener whose callbacks both carry an item index. Subclasses override only the callback
 * of the WheelView method they are registered with:
 * <li> {@link WheelView#addChangingListener}: onChanged() with the item the user tapped
 * <li> {@link WheelView#addScrollListener}: onScrollingFinished() when a scroll has settled
 */
public abstract class OnWheelChangedListener2 {
    /**
     * Callback method to be invoked when the user taps an item other than the current one
     * @param wheel the wheel view
     * @param itemIndex the index of the tapped item
     */
    public void onChanged(WheelView wheel, int itemIndex) {
    }

    /**
     * Callback method to be invoked when scrolling has stopped on an item
     * @param wheel the wheel view
     * @param currentItem the index of the item the wheel stopped on
     */
    public void onScrollingFinished(WheelView wheel, int currentItem) {
    }
}
