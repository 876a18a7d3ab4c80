package com.welnovik.heydo.wheelSelector;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.HdUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date picker shown as a sheet at the bottom of the screen: year, month and day columns limited to
 * the range given to the constructor. OK hands the picked date to the DateSelectedListener.
 */
public class DatePickerDialog {
    /** Format of the range given to the constructor. */
    private static final String RANGE_FORMAT = "yyyy-MM-dd HH:mm";
    private final long animDuration = 200;

    private Context context;
    private Dialog dialog;
    private PickerView yearPicker, monthPicker, dayPicker;
    private TextView titleView;
    private DateSelectedListener listener;
    private DateType dateType = DateType.YMD;
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /** The picked date; month is 1-based. Starts at the start of the range. */
    private int selectedYear, selectedMonth, selectedDay;

    /**
     * @param startDate first date that can be picked, "yyyy-MM-dd HH:mm"
     * @param endDate   last date that can be picked, "yyyy-MM-dd HH:mm"
     */
    public DatePickerDialog(Context context, DateSelectedListener listener, String startDate, String endDate) {
        this.context = context;
        this.listener = listener;
        startCalendar.setTime(DateUtil.parse(startDate, RANGE_FORMAT));
        endCalendar.setTime(DateUtil.parse(endDate, RANGE_FORMAT));
        selectedYear = startCalendar.get(Calendar.YEAR);
        selectedMonth = startCalendar.get(Calendar.MONTH) + 1;
        selectedDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        initDialog();
        initViews();
    }

    public void show() {
        fillYears();
        fillMonths();
        fillDays();
        dialog.show();
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.time_dialog);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.date_picker_dialog);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = HdUtils.getScreenWidth(context);
        window.setAttributes(layoutParams);
    }

    private void initViews() {
        yearPicker = (PickerView) dialog.findViewById(R.id.year_pv);
        monthPicker = (PickerView) dialog.findViewById(R.id.month_pv);
        dayPicker = (PickerView) dialog.findViewById(R.id.day_pv);
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(selectedYear, selectedMonth - 1, selectedDay);
                listener.onDateSelected(DateUtil.format(calendar.getTime(), dateType.pattern));
                dialog.dismiss();
            }
        });
        // A new year or month changes which months and days can be picked.
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = Integer.parseInt(text);
                fillMonths();
                fillDays();
                playBounce(monthPicker);
                playBounce(dayPicker);
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = Integer.parseInt(text);
                fillDays();
                playBounce(dayPicker);
            }
        });
        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedDay = Integer.parseInt(text);
            }
        });
    }

    private void fillYears() {
        int first = startCalendar.get(Calendar.YEAR);
        int last = endCalendar.get(Calendar.YEAR);
        selectedYear = Math.max(first, Math.min(last, selectedYear));
        fill(yearPicker, first, last, selectedYear, "%d");
    }

    /** Months of the selected year within the range; the selected month is moved into them. */
    private void fillMonths() {
        int first = selectedYear == startCalendar.get(Calendar.YEAR) ? startCalendar.get(Calendar.MONTH) + 1 : 1;
        int last = selectedYear == endCalendar.get(Calendar.YEAR) ? endCalendar.get(Calendar.MONTH) + 1 : 12;
        selectedMonth = Math.max(first, Math.min(last, selectedMonth));
        fill(monthPicker, first, last, selectedMonth, "%02d");
    }

    /** Days of the selected month within the range; the selected day is moved into them. */
    private void fillDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(selectedYear, selectedMonth - 1, 1);
        int first = 1;
        int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (selectedYear == startCalendar.get(Calendar.YEAR) && selectedMonth == startCalendar.get(Calendar.MONTH) + 1) {
            first = startCalendar.get(Calendar.DAY_OF_MONTH);
        }
        if (selectedYear == endCalendar.get(Calendar.YEAR) && selectedMonth == endCalendar.get(Calendar.MONTH) + 1) {
            last = endCalendar.get(Calendar.DAY_OF_MONTH);
        }
        selectedDay = Math.max(first, Math.min(last, selectedDay));
        fill(dayPicker, first, last, selectedDay, "%02d");
    }

    private void fill(PickerView picker, int first, int last, int selected, String format) {
        List<String> data = new ArrayList<String>();
        for (int i = first; i <= last; i++) {
            data.add(String.format(format, i));
        }
        picker.setData(data);
        picker.setSelected(selected - first);
    }

    private void playBounce(View target) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f));
        animator.setDuration(animDuration);
        animator.start();
    }

    /** Sets what is picked and so the format of the date handed to the listener. */
    public void setDateType(DateType dateType) {
        this.dateType = dateType;
    }

    /** set loop mode */
    public void setLoop(boolean isLoop) {
        yearPicker.setIsLoop(isLoop);
        monthPicker.setIsLoop(isLoop);
        dayPicker.setIsLoop(isLoop);
    }

    /**
     * Preselects a date given in the DateType's format ("yyyy-MM-dd" for YMD); show() moves it
     * into the range. Text in another form leaves the selection as it was.
     */
    public void setSelectedDate(String date) {
        Date parsed = DateUtil.parse(date, dateType.pattern);
        if (parsed == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parsed);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public interface DateSelectedListener {
        /** @param date the picked date in the DateType's format */
        void onDateSelected(String date);
    }

    /**
     * What is picked, with the format of the result
     */
    public enum DateType {
        /** year, month and day: "yyyy-MM-dd" */
        YMD("yyyy-MM-dd");

        final String pattern;

        DateType(String pattern) {
            this.pattern = pattern;
        }
    }
}
