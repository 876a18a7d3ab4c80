package com.welnovik.heydo.wheelSelector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker of text items: the selected one is drawn largest in the middle, the others
 * shrink and fade with their distance from it. Dragging moves the items; on release the nearest
 * one settles in the middle and the OnSelectListener is told its text.
 */
public class PickerView extends View {

    /** Distance between two items, in multiples of the smallest text size. */
    private static final float MARGIN_ALPHA = 2.8f;
    /** Pixels the items move per frame while settling. */
    private static final float SPEED = 10;
    private static final int TEXT_COLOR = 0x333333;
    private static final float MAX_TEXT_ALPHA = 255;
    private static final float MIN_TEXT_ALPHA = 120;

    private List<String> dataList = new ArrayList<String>();
    private int currentSelected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float maxTextSize = 80;
    private float minTextSize = 40;
    private int viewHeight;
    private int viewWidth;
    private float lastDownY;
    /** How far (px) the items are drawn below their resting place; kept within half an item. */
    private float moveLen = 0;
    private boolean canScroll = true;
    private boolean loop = true;
    private OnSelectListener selectListener;

    /** Moves the items back to rest by SPEED each frame, then reports the selection. */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (Math.abs(moveLen) < SPEED) {
                moveLen = 0;
                invalidate();
                performSelect();
            } else {
                moveLen -= moveLen > 0 ? SPEED : -SPEED;
                invalidate();
                postOnAnimation(this);
            }
        }
    };

    public PickerView(Context context) {
        super(context);
        init();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TEXT_COLOR);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /** Replaces the items; the first one becomes the selected one. */
    public void setData(List<String> data) {
        dataList = new ArrayList<String>(data);
        currentSelected = 0;
        moveLen = 0;
        invalidate();
    }

    /** Selects the item at index without telling the listener; an index outside the items is ignored. */
    public void setSelected(int index) {
        if (index < 0 || index >= dataList.size()) {
            return;
        }
        currentSelected = index;
        moveLen = 0;
        invalidate();
    }

    public int getCurrentSelect() {
        return currentSelected;
    }

    public String getCurrentSelectData() {
        return dataList.get(currentSelected);
    }

    /** false makes the picker ignore touches. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /** In loop mode the first item follows the last one. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        maxTextSize = viewHeight / 7f;
        minTextSize = maxTextSize / 2.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = dataList.size();
        if (count == 0) {
            return;
        }
        float spacing = MARGIN_ALPHA * minTextSize;
        int above = (int) (viewHeight / 2f / spacing) + 1;
        int below = above;
        if (loop) {
            // Each item is drawn once, however few there are.
            above = Math.min(above, (count - 1) / 2);
            below = Math.min(below, count - 1 - above);
        }
        for (int i = -above; i <= below; i++) {
            int index = currentSelected + i;
            if (loop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            drawItem(canvas, dataList.get(index), i * spacing + moveLen);
        }
    }

    /** Draws text at distance px below the middle, smaller and paler the further it is. */
    private void drawItem(Canvas canvas, String text, float distance) {
        float scale = parabola(viewHeight / 4f, distance);
        paint.setTextSize((maxTextSize - minTextSize) * scale + minTextSize);
        paint.setAlpha((int) ((MAX_TEXT_ALPHA - MIN_TEXT_ALPHA) * scale + MIN_TEXT_ALPHA));
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float baseline = viewHeight / 2f + distance - (fm.bottom / 2f + fm.top / 2f);
        canvas.drawText(text, viewWidth / 2f, baseline, paint);
    }

    /** 1 at x = 0, falling to 0 at x = ±zero. */
    private float parabola(float zero, float x) {
        float f = (float) (1 - Math.pow(x / zero, 2));
        return f < 0 ? 0 : f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canScroll || dataList.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(settleStep);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                lastDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                moveLen += event.getY() - lastDownY;
                lastDownY = event.getY();
                moveItems();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(settleStep);
                postOnAnimation(settleStep);
                break;
        }
        return true;
    }

    /**
     * Makes the item nearest the middle the selected one. Without loop the first and last items
     * can be pulled at most half an item away from the middle.
     */
    private void moveItems() {
        float spacing = MARGIN_ALPHA * minTextSize;
        int count = dataList.size();
        while (moveLen > spacing / 2) {
            if (!loop && currentSelected == 0) {
                moveLen = spacing / 2;
                break;
            }
            currentSelected = (currentSelected - 1 + count) % count;
            moveLen -= spacing;
        }
        while (moveLen < -spacing / 2) {
            if (!loop && currentSelected == count - 1) {
                moveLen = -spacing / 2;
                break;
            }
            currentSelected = (currentSelected + 1) % count;
            moveLen += spacing;
        }
    }

    private void performSelect() {
        if (selectListener != null) {
            selectListener.onSelect(dataList.get(currentSelected));
        }
    }

    public interface OnSelectListener {
        void onSelect(String text);
    }
}
