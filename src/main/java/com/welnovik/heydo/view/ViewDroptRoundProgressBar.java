/*
 * Circular progress view that draws a ring, an optional caption near the bottom, an optional
 * drawable near the top, and an arc or filled sector over the ring. Colors, sizes, max, style,
 * starting progress, drawable and caption come from styled attributes in the constructor. Paints
 * and geometry are computed once, on the first onDraw, when the width is known. A fromUi flag
 * picks the arc's source: setProgressInUi draws progress/max of a full turn from 12 o'clock, while
 * setProgress and the initial state draw the start and sweep angles given to setArc.
 */
package com.welnovik.heydo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.welnovik.heydo.R;

public class ViewDroptRoundProgressBar extends View {
    private static final String TAG = "RoundProgressBar";

    private Paint circlePaint;
    private Paint progressPaint;
    private Paint percentPaint;
    private Paint bottomTextPaint;

    private int circleColor;
    private int progressColor;
    private int textColor;
    private float textSize;
    private float textWidth;
    private float roundWidth;
    private float percentMargin;
    private float percentTextX;
    private float percentIndicatorX;
    private float bottomTextX;
    private int bottomTextY;
    private int bottomTextSize;
    private int bottomTextMargin;

    private float progress;
    private float startAngle;
    private float sweepAngle;
    private int max;
    private boolean enabled;
    private int style;
    public static final int STYLE_STROKE = 0; // progress drawn as an arc outline
    public static final int STYLE_FILL = 1; // progress drawn as a filled sector
    /**
     * This is set after the first onDraw, and paints and geometry are never rebuilt afterwards.
     * Colors, text size or ring width changed through the setters after the first frame, or a
     * later size change, therefore do not reach the drawing.
     */
    private boolean initialized = false; // whether the canvas already
    // initialized
    private boolean fromUi = false;
    private int sizeUnused;
    private int centerX;
    private int radius;
    private RectF progressRect;
    private Drawable centerDrawable;
    private int imageWidth;
    private int imageHeight;
    private int imageTop;
    private int imageOffsetX;
    private int centerImageLeft;
    private int centerImageRight;
    private int centerImageBottom;

    private String bottomText;

    private static int sCounter = 0;

    public ViewDroptRoundProgressBar(Context context) {
        this(context, null);
    }

    public ViewDroptRoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewDroptRoundProgressBar(Context context, AttributeSet attrs,
                                     int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);

        // Values are read by index into the styleable array. Each has a default used when the XML
        // omits it, for example max 100, a 5px ring width and a 40x40px center image. The array is
        // recycled once every value is copied out.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.ViewDroptRoundProgressBar);
        circleColor = attributes.getColor(0, 0xFFFF0000);
        progressColor = attributes.getColor(1,
                0xFF00FF00);
        textColor = attributes.getColor(3, 0xFF00FF00);
        textSize = attributes.getDimension(5, 15);
        roundWidth = attributes.getDimension(2, 5);
        max = attributes.getInteger(6, 100);
        enabled = attributes.getBoolean(8, true);
        style = attributes.getInt(17, 0);
        // The starting progress is read as an integer and widened to float.
        progress = attributes.getInt(7, 0);

        centerDrawable = attributes.getDrawable(9);
        imageHeight = (int) attributes.getDimension(13, 40);
        imageWidth = (int) attributes.getDimension(12, 40);
        imageTop = (int) attributes.getDimension(10, 0);
        imageOffsetX = (int) attributes.getDimension(11, 0);
        bottomText = attributes.getString(14);
        bottomTextSize = (int) attributes.getDimension(15, 14);
        bottomTextMargin = (int) attributes.getDimension(16, 20);
        percentMargin = attributes.getDimension(4, 15);
        attributes.recycle();
    }



    private void initDrawing() {
        centerX = getWidth() / 2;
        // Half the stroke width is subtracted so the ring stays inside the view. A 200px-wide view
        // with a 10px ring gives centerX 100 and radius 95, whose outer stroke edge lands exactly
        // 100px from the center.
        radius = (int) (centerX - roundWidth / 2); // 圆环的半径
        circlePaint = new Paint();
        circlePaint.setColor(circleColor);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(roundWidth);
        circlePaint.setAntiAlias(true); // 消除锯齿

        percentPaint = new Paint();
        percentPaint.setColor(textColor);
        percentPaint.setTextSize(textSize);
        percentPaint.setAntiAlias(true);// 抗锯齿
        // percentTextX uses this width of the progress text; textWidth is then reused below for
        // the caption.
        textWidth = percentPaint.measureText((progress)+""); // 测量中间间值字体的长度

        percentTextX = centerX - (textWidth / 2);
        percentIndicatorX = centerX + percentMargin;

        bottomTextPaint = new Paint();
        bottomTextPaint.setColor(textColor);
        bottomTextPaint.setTextSize(bottomTextSize);
        bottomTextPaint.setTypeface(Typeface.DEFAULT);
        bottomTextPaint.setAntiAlias(true);// 抗锯齿
        textWidth = bottomText == null ? 0 : bottomTextPaint.measureText(bottomText); // 测量单位期长度
        bottomTextX = centerX - (textWidth / 2);
        // The caption baseline is measured up from the bottom of a square view, with centerX * 2
        // serving as the height. Width 200, margin 20 and size 14 give 200 - 40 - 14 = 146.
        bottomTextY = centerX * 2 - bottomTextMargin * 2 - bottomTextSize; // 设置单位Y坐标

        // The drawable is centered horizontally, then shifted by imageOffsetX. With centerX 100,
        // width 40 and offset 0 it spans 80 to 120, and vertically it runs from imageTop down to
        // imageTop + imageHeight.
        centerImageLeft = centerX - (imageWidth / 2);
        centerImageRight = centerX + (imageWidth / 2);
        centerImageLeft += imageOffsetX;
        centerImageRight += imageOffsetX;
        centerImageBottom = imageTop + imageHeight;

        // initiate the progress paint
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(roundWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        // The bounding square also uses centerX as its vertical center, so the drawing assumes the
        // view is as tall as it is wide.
        progressRect = new RectF(centerX-radius, centerX - radius, centerX + radius, centerX + radius);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Setup waits for the first draw because getWidth is still 0 in the constructor.
        if (!initialized) {
            initDrawing();
            initialized = true;
        }
        // draw the main circle
        canvas.drawCircle(centerX, centerX, radius, circlePaint);
        // draw the bottom text
        if (bottomText != "" && bottomText != null) {
            canvas.drawText(bottomText, bottomTextX, bottomTextY, bottomTextPaint); // 画单位
        }

        // draw the center image
        if (centerDrawable != null) {
            // A new Rect is built on every frame from the bounds computed once in initDrawing.
            centerDrawable.setBounds(new Rect(centerImageLeft, imageTop,   centerImageRight, centerImageBottom));
            centerDrawable.draw(canvas);
        }

        switch (style) {
            case STYLE_STROKE: {
                progressPaint.setStyle(Paint.Style.STROKE);
                if (fromUi) {
                    // progress is a float, so this is float division: progress 25 of max 100
                    // sweeps 25 / 100 * 360 = 90 degrees clockwise from -90, the 12 o'clock
                    // position.
                    canvas.drawArc(progressRect, -90, progress / max * 360,
                            false, progressPaint);
                }else {
                    // Without setProgressInUi, the angles from setArc are drawn; both start at 0
                    // until setArc is called.
                    canvas.drawArc(progressRect, startAngle, sweepAngle,
                            false, progressPaint);
                }

                break;
            }
            case STYLE_FILL: {
                // The sector is closed through the center and filled. Unlike the stroke style,
                // nothing is drawn while progress is 0, even in setArc mode.
                progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress > 0) {
                    if (fromUi) {
                        canvas.drawArc(progressRect, -90, progress / max * 360,
                                true, progressPaint);
                    }else {
                        canvas.drawArc(progressRect, startAngle, sweepAngle,
                                true, progressPaint);
                    }

                }
                break;
            }
        }
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Zero is accepted, and only negative values are rejected.
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * 设置进度，调用postInvalidate()能在非UI线程刷新界面
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // Clearing fromUi makes onDraw use the setArc angles, so the stored progress then only
        // decides whether the fill style draws. postInvalidate lets this be called off the UI
        // thread.
        fromUi = false;
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            this.progress = progress;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        postInvalidate();
    }

    public void setProgressInUi(float progress) {
        // Setting fromUi makes onDraw derive the sweep from progress/max. invalidate requires the
        // call to come from the UI thread.
        fromUi = true;
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (progress > max) {
            this.progress = progress;
        }
        if (progress <= max) {
            this.progress = progress;
        }
        invalidate();
    }

    public int getCricleColor() {
        return circleColor;
    }

    /**
     * The value is only stored: once the view has drawn, the paint built in initDrawing keeps the
     * old color, and the other style setters below behave the same way.
     */
    public void setCricleColor(int cricleColor) {
        this.circleColor = cricleColor;
    }

    public int getCricleProgressColor() {
        return progressColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.progressColor = cricleProgressColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getRoundWidth() {
        return roundWidth;
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    /**
     * No redraw is requested here. After the first frame the new caption is still placed using the
     * width measured for the earlier text.
     */
    public void setBottomText(String text){
        bottomText = text;
    }

    public void setArc(int startAngle, float sweepAngle){
        // Angles follow Canvas.drawArc, with 0 at 3 o'clock and positive sweep clockwise;
        // startAngle arrives as an int. They are drawn only while fromUi is false, that is, after
        // setProgress or before any setProgressInUi call.
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        postInvalidate();
    }

}
