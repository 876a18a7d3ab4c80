package com.welnovik.heydo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The seven days (Sunday first) of one week of a month, for a 7-column grid. Each cell shows the
 * day of the month inside a ring filled in proportion to that day's drink amount against the goal;
 * the selected day is a filled circle and today's number is bold. Days outside the month are grey.
 */
public class DayGridAdapter extends BaseAdapter {

    private static final int RING_COLOR = 0xFFE0E0E0;
    private static final int PROGRESS_COLOR = 0xFF3FA9F5;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int OTHER_MONTH_TEXT_COLOR = 0xFFBBBBBB;

    private final Context context;
    private int drinkGoal;
    private final int month;
    private final int[] years = new int[7];
    private final int[] months = new int[7];
    private final String[] days = new String[7];
    private int todayPosition = -1;
    private int selectedPosition;
    /** Drink amount (ml) of each of the seven days; 0 until setDrinkData. */
    private List<Integer> drinkData = new ArrayList<Integer>();

    /**
     * @param month       1-based
     * @param weekIndex   1-based week of the month, counting the week that holds the 1st as week 1
     * @param isFirstWeek true for week 1, whose cells before the 1st are the previous month's
     *                    last days
     */
    public DayGridAdapter(Context context, int drinkGoal, int year, int month, int weekIndex, boolean isFirstWeek) {
        this.context = context;
        this.drinkGoal = drinkGoal;
        this.month = month;
        CalendarHelper helper = new CalendarHelper();
        int firstWeekday = helper.getWeekdayOfMonth(year, month);
        int daysOfMonth = helper.getDaysOfMonth(helper.isLeapYear(year), month);
        int previousYear = month == 1 ? year - 1 : year;
        int previousMonth = month == 1 ? 12 : month - 1;
        int daysOfPreviousMonth = helper.getDaysOfMonth(helper.isLeapYear(previousYear), previousMonth);

        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            int day = (weekIndex - 1) * 7 + i - firstWeekday + 1;
            if (isFirstWeek && i < firstWeekday) {
                years[i] = previousYear;
                months[i] = previousMonth;
                day += daysOfPreviousMonth;
            } else if (day > daysOfMonth) {
                years[i] = month == 12 ? year + 1 : year;
                months[i] = month == 12 ? 1 : month + 1;
                day -= daysOfMonth;
            } else {
                years[i] = year;
                months[i] = month;
            }
            days[i] = String.valueOf(day);
            if (years[i] == today.get(Calendar.YEAR) && months[i] == today.get(Calendar.MONTH) + 1
                    && day == today.get(Calendar.DAY_OF_MONTH)) {
                todayPosition = i;
            }
            drinkData.add(0);
        }
        // Today starts selected when it is in this week, otherwise the first day.
        selectedPosition = todayPosition >= 0 ? todayPosition : 0;
    }

    /** The day of the month of each cell, without padding. */
    public String[] getDays() {
        return days;
    }

    public int getYear(int position) {
        return years[position];
    }

    /** 1-based month of the cell. */
    public int getMonth(int position) {
        return months[position];
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /** The caller redraws the grid with notifyDataSetChanged. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /** Amounts in ml in cell order; the list is kept, not copied. */
    public void setDrinkData(List<Integer> drinkData) {
        this.drinkData = drinkData;
        notifyDataSetChanged();
    }

    public List<Integer> getDrinkData() {
        return drinkData;
    }

    public void setDrinkGoal(int drinkGoal) {
        this.drinkGoal = drinkGoal;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayView view = convertView instanceof DayView ? (DayView) convertView : new DayView(context);
        int amount = position < drinkData.size() ? drinkData.get(position) : 0;
        view.progress = drinkGoal > 0 ? Math.min(1f, (float) amount / drinkGoal) : 0;
        view.text = days[position];
        view.selected = position == selectedPosition;
        view.today = position == todayPosition;
        view.otherMonth = months[position] != month;
        view.invalidate();
        return view;
    }

    /** A square cell: the day number in a progress ring, or in a filled circle when selected. */
    private static class DayView extends View {
        private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF ringBounds = new RectF();
        private final float density;
        float progress;
        String text;
        boolean selected;
        boolean today;
        boolean otherMonth;

        DayView(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(2 * density);
            ringPaint.setStrokeCap(Paint.Cap.ROUND);
            fillPaint.setColor(PROGRESS_COLOR);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(14 * density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, width);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(cx, cy) - 3 * density;
            ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            ringPaint.setColor(RING_COLOR);
            canvas.drawCircle(cx, cy, radius, ringPaint);
            if (progress > 0) {
                ringPaint.setColor(PROGRESS_COLOR);
                canvas.drawArc(ringBounds, -90, progress * 360, false, ringPaint);
            }
            if (selected) {
                canvas.drawCircle(cx, cy, radius - 3 * density, fillPaint);
            }
            textPaint.setColor(selected ? 0xFFFFFFFF : otherMonth ? OTHER_MONTH_TEXT_COLOR : TEXT_COLOR);
            textPaint.setFakeBoldText(today);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }
}
