package com.welnovik.heydo.view.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.welnovik.heydo.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件
 * Vertical wheel: the current item sits between two lines in the middle and the items around it
 * fill the rest of the view. It scrolls by dragging and flinging, always settles on an item, and
 * scrolls a tapped item into the middle only if a listener does so (see addClickingListener).
 */
public class WheelView extends View {

    /** Items shown when the height is wrap_content. */
    private static final int DEF_VISIBLE_ITEMS = 5;
    /** Duration of settling on an item and of animated setCurrentItem. */
    private static final int SCROLLING_DURATION = 400;
    private static final int LINE_COLOR = 0xFFCCCCCC;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * How far (px) the items are drawn below their place with the current item centred. Scrolling
     * keeps it within half an item by moving currentItem along.
     */
    private int scrollingOffset = 0;
    /** True from the start of a drag or animation until the wheel has settled. */
    private boolean isScrollingPerformed = false;

    private int itemHeight = 0;
    /** Item views by index, measured and laid out at itemsWidth; rebuilt when the data changes. */
    private final SparseArray<View> itemViews = new SparseArray<View>();
    private int itemsWidth = -1;
    /** Parent handed to the adapter; the items are drawn by this view, never attached to it. */
    private final LinearLayout itemsLayout;

    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Scroller scroller;
    private int lastScrollY;
    private float lastTouchY;

    private final List<OnWheelChangedListener> changedListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
    private final List<OnWheelChangedListener2> changingListeners = new ArrayList<OnWheelChangedListener2>();
    private final List<OnWheelChangedListener2> scrollListeners = new ArrayList<OnWheelChangedListener2>();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateItems();
        }

        @Override
        public void onInvalidated() {
            invalidateItems();
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onItemTapped(e.getY());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            lastScrollY = 0;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
            startScrollAnimation();
            return true;
        }
    };

    /** Applies the scroller's movement frame by frame, then settles on the nearest item. */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            boolean running = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            // A fling that hits either end of a non-cyclic wheel stops there.
            if (delta != 0 && doScroll(delta)) {
                scroller.forceFinished(true);
                running = false;
            }
            if (running) {
                postOnAnimation(this);
            } else {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the items. The current item is kept, or moved to the last item if the new adapter has
     * fewer.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (viewAdapter != null) {
            viewAdapter.registerDataSetObserver(dataObserver);
        }
        invalidateItems();
    }

    /** In cyclic mode the first item follows the last one. */
    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes an item the current one at once. An index outside the items is wrapped in cyclic mode
     * and ignored otherwise.
     */
    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * @param animated true scrolls to the item (the short way round in cyclic mode) instead of
     *                 jumping to it
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            index = wrap(index);
        }
        if (index == currentItem) {
            return;
        }
        if (animated) {
            int itemsToScroll = index - currentItem;
            if (isCyclic && Math.abs(itemsToScroll) > count / 2) {
                itemsToScroll += itemsToScroll > 0 ? -count : count;
            }
            scrollItems(itemsToScroll * getItemHeight() + scrollingOffset);
        } else {
            scroller.forceFinished(true);
            removeCallbacks(scrollStep);
            scrollingOffset = 0;
            changeCurrentItem(index);
        }
    }

    /** Listens for every change of the current item. */
    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    /** Told the index of an item the user taps; the wheel itself does not move. */
    public void addClickingListener(OnWheelClickedListener listener) {
        clickingListeners.add(listener);
    }

    /** Its onChanged() is told the index of an item the user taps, like addClickingListener. */
    public void addChangingListener(OnWheelChangedListener2 listener) {
        changingListeners.add(listener);
    }

    /** Its onScrollingFinished() is told the current item each time a scroll has settled. */
    public void addScrollListener(OnWheelChangedListener2 listener) {
        scrollListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode != MeasureSpec.EXACTLY) {
            int itemsWidth = 0;
            for (int i = 0; i < getItemsCount(); i++) {
                View view = viewAdapter.getItem(i, null, itemsLayout);
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemsWidth = Math.max(itemsWidth, view.getMeasuredWidth());
            }
            int wanted = Math.max(itemsWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
            width = widthMode == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            int wanted = Math.max(getItemHeight() * DEF_VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                    getSuggestedMinimumHeight());
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int itemHeight = getItemHeight();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Enough rows above and below the current item to cover the view while it is scrolled.
        int rows = getHeight() / (2 * itemHeight) + 2;
        canvas.save();
        canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
        for (int i = -rows; i <= rows; i++) {
            int index = currentItem + i;
            if (isCyclic) {
                index = wrap(index);
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = getItemView(index, right - left);
            canvas.save();
            canvas.translate(left, centerY - itemHeight / 2f + i * itemHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        canvas.drawLine(left, centerY - itemHeight / 2f, right, centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(left, centerY + itemHeight / 2f, right, centerY + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any scrolling, and a surrounding ScrollView keeps out of the drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                scroller.forceFinished(true);
                removeCallbacks(scrollStep);
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (event.getY() - lastTouchY);
                if (delta != 0) {
                    isScrollingPerformed = true;
                    doScroll(delta);
                    lastTouchY += delta;
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        // Unless a fling or a tap listener started scrolling, the wheel settles where it was let go.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            justify();
        }
        return true;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** The height of one item, measured from the first item; 0 without items. */
    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            View view = viewAdapter.getItem(0, null, itemsLayout);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    /** Returns the item's view, measured and laid out at the given width and the item height. */
    private View getItemView(int index, int width) {
        if (width != itemsWidth) {
            itemViews.clear();
            itemsWidth = width;
        }
        View view = itemViews.get(index);
        if (view == null) {
            view = viewAdapter.getItem(index, null, itemsLayout);
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getItemHeight(), MeasureSpec.EXACTLY));
            view.layout(0, 0, width, getItemHeight());
            itemViews.put(index, view);
        }
        return view;
    }

    /** Drops the cached item views after the data changed and keeps currentItem within the items. */
    private void invalidateItems() {
        itemViews.clear();
        itemHeight = 0;
        scroller.forceFinished(true);
        removeCallbacks(scrollStep);
        scrollingOffset = 0;
        int count = getItemsCount();
        if (count > 0 && currentItem >= count) {
            changeCurrentItem(count - 1);
        }
        requestLayout();
        invalidate();
    }

    private int wrap(int index) {
        int count = getItemsCount();
        return ((index % count) + count) % count;
    }

    /**
     * Moves the items by delta px (down when positive), making the item nearest the middle the
     * current one.
     *
     * @return true if a non-cyclic wheel was stopped at its first or last item
     */
    private boolean doScroll(int delta) {
        int itemHeight = getItemHeight();
        // Position of the middle of the view along the whole list of items, in px.
        int position = currentItem * itemHeight - (scrollingOffset + delta);
        boolean stopped = false;
        if (!isCyclic) {
            int last = (getItemsCount() - 1) * itemHeight;
            if (position < 0 || position > last) {
                position = position < 0 ? 0 : last;
                stopped = true;
            }
        }
        int item = Math.round((float) position / itemHeight);
        scrollingOffset = item * itemHeight - position;
        if (isCyclic) {
            item = wrap(item);
        }
        if (item != currentItem) {
            changeCurrentItem(item);
        } else {
            invalidate();
        }
        return stopped;
    }

    /** Animates the items up by distance px (down when negative). */
    private void scrollItems(int distance) {
        removeCallbacks(scrollStep);
        lastScrollY = 0;
        scroller.startScroll(0, 0, 0, -distance, SCROLLING_DURATION);
        startScrollAnimation();
    }

    private void startScrollAnimation() {
        isScrollingPerformed = true;
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    /** Scrolls the item nearest the middle fully into it; once there, the scroll has finished. */
    private void justify() {
        if (scrollingOffset != 0) {
            scrollItems(scrollingOffset);
        } else if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelChangedListener2 listener : new ArrayList<OnWheelChangedListener2>(scrollListeners)) {
                listener.onScrollingFinished(this, currentItem);
            }
        }
    }

    /** Tells the tap listeners which item lies at y, if it is not the current one. */
    private void onItemTapped(float y) {
        int itemHeight = getItemHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int items = Math.round((y - centerY - scrollingOffset) / itemHeight);
        int index = currentItem + items;
        if (items == 0) {
            return;
        }
        if (isCyclic) {
            index = wrap(index);
        } else if (index < 0 || index >= getItemsCount()) {
            return;
        }
        for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
            listener.onItemClicked(this, index);
        }
        for (OnWheelChangedListener2 listener : new ArrayList<OnWheelChangedListener2>(changingListeners)) {
            listener.onChanged(this, index);
        }
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        invalidate();
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changedListeners)) {
            listener.onChanged(this, old, index);
        }
    }
}
