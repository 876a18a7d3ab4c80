/*
 * Supplies a wheel with one TextView per whole number from minValue to maxValue. Given a reusable
 * TextView, it only replaces the text; otherwise it builds one with a fixed size, colour and
 * padding. Observers are kept in a DataSetObservable so a wheel can register and unregister them;
 * the bounds are fixed at construction.
 */
package com.welnovik.heydo.view.wheel.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数字滚轮适配器
 * Numeric wheel adapter: item index i shows the number min + i in a centred TextView.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private static final int TEXT_SIZE_SP = 24;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int PADDING_DP = 8;

    private final Context context;
    private final int minValue;
    private final int maxValue;
    /** String.format pattern of an item, e.g. "%02d"; null shows the plain number. */
    private final String format;
    private final DataSetObservable observers = new DataSetObservable();

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // Both ends count: min 0 and max 23 give 24 items. A max below min gives a count of zero
        // or less.
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // A reused TextView keeps its existing style; only its text is set below.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        int value = minValue + index;
        // With format "%02d" and min 0, index 5 shows "05". String.format uses the default locale.
        view.setText(format != null ? String.format(format, value) : Integer.toString(value));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        // The blank item uses the same styled view, so it is as tall as a number item.
        view.setText("");
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observers.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.unregisterObserver(observer);
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        view.setTextColor(TEXT_COLOR);
        view.setGravity(Gravity.CENTER);
        view.setLines(1);
        // Converts 8 dp to px using the display density, e.g. 16 px at density 2. With the 24 sp
        // text, this padding sets the row height.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                context.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        return view;
    }
}
