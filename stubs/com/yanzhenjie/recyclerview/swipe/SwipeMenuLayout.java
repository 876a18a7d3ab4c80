// Stand-in for SwipeRecyclerView 1.0 (com.yanzhenjie:recyclerview-swipe:1.0.x), not the real library:
// an item row: the content view, the right menu buttons laid out after it and the left ones
// before it. A horizontal drag scrolls the row to show a menu; a tap on a button reports it.
package com.yanzhenjie.recyclerview.swipe;

import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

class SwipeMenuLayout extends ViewGroup implements Closeable {
    private final SwipeMenuRecyclerView recyclerView;
    private final View contentView;
    private final int contentHeight;
    private final List<View> leftViews = new ArrayList<>();
    private final List<View> rightViews = new ArrayList<>();
    private final List<SwipeMenuItem> leftItems;
    private final List<SwipeMenuItem> rightItems;
    private final int touchSlop;
    RecyclerView.ViewHolder holder;
    private float downX, downY, lastX;
    private boolean dragging;
    private ValueAnimator animator;

    SwipeMenuLayout(SwipeMenuRecyclerView recyclerView, View contentView, SwipeMenu leftMenu, SwipeMenu rightMenu) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.contentView = contentView;
        this.leftItems = leftMenu.items;
        this.rightItems = rightMenu.items;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams contentLp = contentView.getLayoutParams();
        contentHeight = contentLp == null ? LayoutParams.WRAP_CONTENT : contentLp.height;
        if (contentLp instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) contentLp;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        setLayoutParams(lp);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
        addMenuViews(leftItems, leftViews, SwipeMenuRecyclerView.LEFT_DIRECTION);
        addMenuViews(rightItems, rightViews, SwipeMenuRecyclerView.RIGHT_DIRECTION);
    }

    private void addMenuViews(List<SwipeMenuItem> items, List<View> views, final int direction) {
        for (int i = 0; i < items.size(); i++) {
            final int menuPosition = i;
            View view = items.get(i).createView();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnSwipeMenuItemClickListener listener = recyclerView.menuItemClickListener;
                    int position = holder == null ? RecyclerView.NO_POSITION : holder.getAdapterPosition();
                    if (listener != null) {
                        listener.onItemClick(SwipeMenuLayout.this, position, menuPosition, direction);
                    } else {
                        smoothCloseMenu();
                    }
                }
            });
            views.add(view);
            addView(view);
        }
    }

    private static int sum(List<View> views) {
        int width = 0;
        for (View v : views) {
            width += v.getMeasuredWidth();
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec;
        if (contentHeight >= 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightSpec = heightMeasureSpec;
        } else {
            heightSpec = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.WRAP_CONTENT);
        }
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        int height = contentView.getMeasuredHeight();
        measureMenu(leftItems, leftViews, height);
        measureMenu(rightItems, rightViews, height);
        setMeasuredDimension(width, height);
    }

    private static void measureMenu(List<SwipeMenuItem> items, List<View> views, int rowHeight) {
        for (int i = 0; i < views.size(); i++) {
            SwipeMenuItem item = items.get(i);
            int w = item.width > 0 ? MeasureSpec.makeMeasureSpec(item.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int h = item.height > 0 ? item.height : rowHeight;
            views.get(i).measure(w, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        contentView.layout(0, 0, width, contentView.getMeasuredHeight());
        int x = width;
        for (View v : rightViews) {
            v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
            x += v.getMeasuredWidth();
        }
        x = -sum(leftViews);
        for (View v : leftViews) {
            v.layout(x, 0, x + v.getMeasuredWidth(), v.getMeasuredHeight());
            x += v.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfHorizontal(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap on the content of an open row only closes the menu.
                if (getScrollX() != 0 && Math.abs(ev.getX() - downX) < touchSlop && isOnContent(ev.getX())) {
                    smoothCloseMenu();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean isOnContent(float x) {
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX < getWidth();
    }

    private boolean startDragIfHorizontal(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        if (!dragging && dx > touchSlop && dx > dy) {
            dragging = true;
            lastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfHorizontal(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                    return true;
                }
                if (getScrollX() != 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    setPressed(false);
                    smoothCloseMenu();
                    return true;
                }
                break;
        }
        super.onTouchEvent(ev);
        return true;
    }

    private int clamp(int scrollX) {
        return Math.max(-sum(leftViews), Math.min(sum(rightViews), scrollX));
    }

    /** Opens the side shown more than half, otherwise closes. */
    private void settle() {
        int x = getScrollX();
        int right = sum(rightViews);
        int left = sum(leftViews);
        // Only the scroll offset decides the outcome here; no fling speed is tracked. The
        // library's SwipeMenuLayout also opens or closes a menu on a fast fling.
        if (x > 0 && x > right / 2) {
            smoothScrollTo(right);
        } else if (x < 0 && -x > left / 2) {
            smoothScrollTo(-left);
        } else {
            smoothScrollTo(0);
        }
    }

    private void smoothScrollTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        if (target != 0) {
            recyclerView.onMenuOpened(this);
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    @Override
    public void smoothCloseMenu() {
        smoothScrollTo(0);
    }

    void closeMenuNow() {
        if (animator != null) {
            animator.cancel();
        }
        scrollTo(0, 0);
    }

    boolean isMenuOpen() {
        return getScrollX() != 0;
    }
}
