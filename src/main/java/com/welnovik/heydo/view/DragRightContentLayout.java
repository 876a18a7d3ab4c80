/*
 * Content pane that sits beside a DragLayout and blocks its own children while that layout is not
 * in the Close state. While it is open, touches are intercepted and consumed here, and lifting the
 * finger closes it. When it is closed, events take RelativeLayout's normal path. setDragLayout
 * must be called before the first touch, because both handlers dereference the field.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class DragRightContentLayout extends RelativeLayout {
    private DragLayout dragLayout;

    public DragRightContentLayout(Context context) {
        super(context);
    }

    public DragRightContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragRightContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDragLayout(DragLayout dragLayout){
        this.dragLayout = dragLayout;
    }


    //决定是否捕获某些事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the gesture from the children, so each later event of it arrives in
        // onTouchEvent below.
        if (dragLayout.getStatus() != DragLayout.DragStatus.Close){
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    //侧栏未关闭时消费所有事件，抬起手指时关闭侧栏
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragLayout.getStatus() != DragLayout.DragStatus.Close){
            // Down and move events are swallowed too, and only the up event calls close, so a tap
            // anywhere on the content shuts the open panel.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragLayout.close();
                return true;
            }
            return true;
        }else {
        return super.onTouchEvent(event);
        }
    }
}
