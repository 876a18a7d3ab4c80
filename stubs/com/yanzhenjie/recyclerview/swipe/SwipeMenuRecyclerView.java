// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library:
// a RecyclerView whose SwipeMenuAdapter rows get swipe menus from the SwipeMenuCreator, and which
// reorders rows by long-press drag through an ItemTouchHelper and the OnItemMoveListener.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

public class SwipeMenuRecyclerView extends RecyclerView {
    public static final int LEFT_DIRECTION = 1;
    public static final int RIGHT_DIRECTION = -1;

    SwipeMenuCreator menuCreator;
    OnSwipeMenuItemClickListener menuItemClickListener;
    private OnItemMoveListener itemMoveListener;
    private boolean longPressDragEnabled;
    private SwipeMenuLayout openLayout;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(this);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setLongPressDragEnabled(boolean enabled) {
        this.longPressDragEnabled = enabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        this.itemMoveListener = listener;
    }

    /** Only one row keeps its menu open. */
    void onMenuOpened(SwipeMenuLayout layout) {
        if (openLayout != null && openLayout != layout && openLayout.isMenuOpen()) {
            openLayout.smoothCloseMenu();
        }
        openLayout = layout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN && openLayout != null && openLayout.isMenuOpen()) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            if (touched != openLayout) {
                openLayout.smoothCloseMenu();
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    private class DragCallback extends ItemTouchHelper.Callback {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
            LayoutManager lm = recyclerView.getLayoutManager();
            int dragFlags;
            if (lm instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return longPressDragEnabled;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            // This is always false in this stub, so ItemTouchHelper never calls onSwiped below and
            // onItemDismiss is never reached. The library's SwipeMenuRecyclerView can turn item
            // swipe on with setItemViewSwipeEnabled.
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, ViewHolder from, ViewHolder to) {
            return itemMoveListener != null
                    && itemMoveListener.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
        }

        @Override
        public void onSwiped(ViewHolder viewHolder, int direction) {
            if (itemMoveListener != null) {
                itemMoveListener.onItemDismiss(viewHolder.getAdapterPosition());
            }
        }
    }
}
