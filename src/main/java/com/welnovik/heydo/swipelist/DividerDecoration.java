/*
 * Draws a divider drawable under every visible row of a RecyclerView and reserves room for it.
 * getItemOffsets adds the divider's intrinsic height below each item, and onDrawOver paints the
 * divider into that gap after the rows are drawn.
 */
package com.welnovik.heydo.swipelist;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.HdApplication;
import com.yanzhenjie.recyclerview.swipe.ResCompat;

public class DividerDecoration extends RecyclerView.ItemDecoration
{
    private Drawable divider;

    public DividerDecoration()
    {
        this.divider = ResCompat.getDrawable(HdApplication.getInstance(),R.drawable.divider_recycler);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state)
    {
        // Fixed pixel insets, 45 from the left edge and 40 from the right, not scaled by screen
        // density.
        int left = 45;
        int right = recyclerView.getWidth()-40;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the bottom margin, so the divider sits in the space added by
            // getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left,top,right,bottom);
            divider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }
}
