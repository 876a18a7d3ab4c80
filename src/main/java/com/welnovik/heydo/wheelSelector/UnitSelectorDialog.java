/*
 * Shows a bottom-anchored, non-cancelable dialog of wheel pickers that edits either a severity
 * level (mode 1, one wheel) or a value of three digits plus a unit (mode 2, four wheels), and
 * hands the confirmed text to an OnUnitSelectListener. The constructor builds the dialog and looks
 * up its views; setMode, setUnitSystem and setLoop adjust it before show. show then parses the
 * starting text, fills and selects the wheels and attaches selection listeners, in that order. In
 * mode 2, picking a value on one wheel plays a staggered bounce on the wheels to its right, and
 * confirm builds the result from the current selections and dismisses.
 */
package com.welnovik.heydo.wheelSelector;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.HdUtils;

import java.util.ArrayList;

/**
 * Unit data picker
 *
 */
public class UnitSelectorDialog {
    private static final String TAG = "UnitSelector";
    /**
     * Starting text passed to the constructor; in mode 2 parseStartValues may pad it with a
     * leading zero.
     */
    private String dateText;
    /**
     * In mode 2 these hold the three starting digits parsed from dateText, which are used directly
     * as wheel positions.
     */
    private int startYear;
    private int startMonth;
    private int startDay;

    private Context context;
    private Dialog dialog;
    private PickerView yearPicker, monthPicker, dayPicker;
    private PickerView hourPicker;
    private TextView cancelView, confirmView;
    private TextView titleView;
    /**
     * fillData tests this for 1, while parseStartValues, applySelection and the confirm handler
     * test it for 2; set it through setMode before show.
     */
    private int mode;
    /**
     * 1 fills the unit wheel with cm/in, any other value with kg/lb; read when the wheels are
     * filled.
     */
    private int unitSystem;
    /**
     * Bit set of TimeFlag values, starting at HOUR plus MINUTE = 3; only combineFlags changes it.
     */
    private int flags = TimeFlag.HOUR.value + TimeFlag.MINUTE.value;
    private OnUnitSelectListener listener;
    /**
     * Backing lists for the wheels, created once and cleared on every show by resetData.
     */
    private ArrayList<String> firstData, monthData, dayData, unitData;
    /**
     * Last two characters of dateText in mode 2, compared with the unit names to choose the unit
     * wheel position.
     */
    private String unitSuffix;
    /**
     * Length in ms of each bounce animation.
     */
    private final long animDuration = 200;
    /**
     * Pause in ms before the bounce moves on to the next wheel.
     */
    private final long delayDuration = 90;

    /**
     * Builds the dialog and finds its views at once, so setMode, setLoop, setTitle and
     * setConfirmText work right after construction; the listener must be non-null because confirm
     * calls it unconditionally.
     */
    public UnitSelectorDialog(Context context, String dateText, OnUnitSelectListener timeSelectListener) {
        this.context = context;
        this.dateText = dateText;
        this.listener = timeSelectListener;
        initDialog();
        initViews();
    }

    /**
     * Start values must be parsed before fillData, since applySelection selects with them, and
     * listeners are attached after the data is set; each call rebuilds the lists, so the dialog
     * can be shown again.
     */
    public void show() {
        parseStartValues();
        fillData();
        bindSelectListeners();
        dialog.show();
    }

    /**
     * Prepare dialog
     */
    private void initDialog() {
        // The dialog is built only once; full screen width and bottom gravity make it a bottom
        // sheet, and setCancelable(false) leaves the two buttons as the only way to close it.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.time_dialog);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.unit_selector);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = HdUtils.getScreenWidth(context);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Prepare views
     */
    private void initViews() {
        yearPicker = (PickerView) dialog.findViewById(R.id.year_pv);
        monthPicker = (PickerView) dialog.findViewById(R.id.month_pv);
        dayPicker = (PickerView) dialog.findViewById(R.id.day_pv);
        hourPicker = (PickerView) dialog.findViewById(R.id.hour_pv);
        cancelView = (TextView) dialog.findViewById(R.id.tv_cancle);
        confirmView = (TextView) dialog.findViewById(R.id.tv_select);
        titleView = (TextView) dialog.findViewById(R.id.tv_title);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 2 the result is the digit wheels followed by the unit, dropping the
                // first digit when its wheel sits at position 0: wheels 1,7,2,kg give "172kg" and
                // 0,7,2,kg give "72kg". Other modes return only the first wheel's text, the
                // severity label.
                String dateText = "";
                if (mode == 2) {
                    if (yearPicker.getCurrentSelect() != 0) {
                        dateText = yearPicker.getCurrentSelectData() + monthPicker.getCurrentSelectData() + dayPicker.getCurrentSelectData() + hourPicker.getCurrentSelectData();
                    } else {
                        dateText = monthPicker.getCurrentSelectData() + dayPicker.getCurrentSelectData() + hourPicker.getCurrentSelectData();
                    }
                } else {
                    dateText = yearPicker.getCurrentSelectData();
                }
                listener.onSelect(dateText);
                dialog.dismiss();
            }
        });
    }

    private void parseStartValues() {
        if (mode == 2) {
            // Two digits plus a two-letter unit, such as "72kg", become "072kg" so each digit sits
            // at a fixed index: startYear 0, startMonth 7, startDay 2, unitSuffix "kg". The text
            // needs at least three digits plus the unit, or parsing throws.
            if (dateText.length() == 4) {
                dateText = "0" + dateText;
            }
            startYear = parseDigits(0, 1);
            Log.i("UnitSelector", "startYear" + startYear);
            startMonth = parseDigits(1, 2);
            startDay = parseDigits(2, 3);
            Log.i("UnitSelector", "startDay" + startDay);
            unitSuffix = dateText.substring(dateText.length() - 2, dateText.length());
        }
    }

    private void fillData() {
        resetData();
        if (mode == 1) {// Severity levels
            firstData.add(context.getString(R.string.new_person_data_severe));
            firstData.add(context.getString(R.string.new_person_data_secondary));
            firstData.add(context.getString(R.string.new_person_data_moderately));
            firstData.add(context.getString(R.string.new_person_data_normal));
        } else {
            // Digit wheels get "0" to "9", while the first wheel gets only "0" to "3", so the
            // leading digit cannot exceed 3.
            for (int i = 0; i <= 9; i++) {
                if (i < 4) {
                    firstData.add("" + i);
                }
                monthData.add("" + i);
                dayData.add("" + i);
            }
            // The metric unit is at position 0 and the other unit at position 1; applySelection
            // relies on this order.
            if (unitSystem == 1) {// Length units
                unitData.add("cm");
                unitData.add("in");
            } else {// Weight units
                unitData.add("kg");
                unitData.add("lb");
            }
        }
        applySelection();
    }

    /**
     * Parses the characters from beginPos up to, not including, endPos; a non-digit throws
     * NumberFormatException.
     */
    private int parseDigits(int beginPos, int endPos) {
        return Integer.parseInt(dateText.substring(beginPos, endPos));
    }

    /**
     * Reuses the same list instances across shows and empties them before refilling.
     */
    private void resetData() {
        if (firstData == null) {
            firstData = new ArrayList<String>();
        }
        if (monthData == null) {
            monthData = new ArrayList<String>();
        }
        if (dayData == null) {
            dayData = new ArrayList<String>();
        }
        if (unitData == null) {
            unitData = new ArrayList<String>();
        }
        firstData.clear();
        monthData.clear();
        dayData.clear();
        unitData.clear();
    }

    private void bindSelectListeners() {
        yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                // The first wheel starts the cascade only in mode 2, where the other wheels are
                // visible.
                if (mode == 2) {
                    onYearSelected();
                }
            }
        });
        monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                onMonthSelected();
            }
        });
        dayPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                onDaySelected();
            }
        });
        // The unit wheel needs no follow-up; its value is read only on confirm.
        hourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
            }
        });
    }

    /**
     * Fill the wheels and apply the initial selection
     */
    private void applySelection() {
        // Each digit list runs "0" to "9", so a digit's value equals its position and the parsed
        // digits go straight to setSelected.
        yearPicker.setData(firstData);
        if (mode == 2) {
            monthPicker.setData(monthData);
            dayPicker.setData(dayData);
            hourPicker.setData(unitData);
            yearPicker.setSelected(startYear);
            monthPicker.setSelected(startMonth);
            dayPicker.setSelected(startDay);
            if (unitSystem == 1) {// Length units
                // Any suffix other than the metric unit, including an unrecognised one, selects
                // position 1.
                if ("cm".equals(unitSuffix)) {
                    hourPicker.setSelected(0);
                } else {
                    hourPicker.setSelected(1);
                }
            } else {// Weight units
                if ("kg".equals(unitSuffix)) {
                    hourPicker.setSelected(0);
                } else {
                    hourPicker.setSelected(1);
                }
            }
        } else {
            // Compares the starting text with the severity labels in list order; text that matches
            // none falls back to position 3, the normal level.
            if (context.getString(R.string.new_person_data_severe).equals(dateText)) {
                yearPicker.setSelected(0);
            } else if (context.getString(R.string.new_person_data_secondary).equals(dateText)) {
                yearPicker.setSelected(1);
            } else if (context.getString(R.string.new_person_data_moderately).equals(dateText)) {
                yearPicker.setSelected(2);
            } else {
                yearPicker.setSelected(3);
            }
        }
        enableScrolling();
    }

    private void enableScrolling() {
        yearPicker.setCanScroll(true);
        monthPicker.setCanScroll(true);
        dayPicker.setCanScroll(true);
        hourPicker.setCanScroll(true);
    }

    /**
     * Cascade timing: the month wheel bounces now, the day wheel after 90 ms and the unit wheel
     * after 180 ms, each bounce lasting 200 ms.
     */
    private void onYearSelected() {
        playBounce(animDuration, monthPicker);
        monthPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                onMonthSelected();
            }
        }, delayDuration);
    }

    private void onMonthSelected() {
        playBounce(animDuration, dayPicker);
        dayPicker.postDelayed(new Runnable() {
            @Override
            public void run() {
                onDaySelected();
            }
        }, delayDuration);
    }

    private void onDaySelected() {
        playBounce(animDuration, hourPicker);
    }

    /**
     * Fades the view out and back in while scaling it to 1.3x and back, all over the same
     * duration.
     */
    private void playBounce(long duration, View target) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("alpha", 1.0f, 0, 1.0f),
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.3f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.3f, 1.0f));
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Set text of view:
     * confirmView
     */
    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    /**
     * Set text of view:
     * titleView
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }

    /**
     * Flags that can be combined
     */
    public enum TimeFlag {
        /**
         * Powers of two, so values can be added or XOR-ed into one bit set.
         */
        HOUR(1), MINUTE(1 << 1);
        public int value = 0;

        private TimeFlag(int value) {
            this.value = value;
        }
    }

    /**
     * Toggles the given flags
     * <p>
     * if empty parameters are passed in,
     * hour and minute flags are set
     */
    public int combineFlags(TimeFlag... flags) {
        // XOR toggles each given flag: starting from 3, combineFlags(MINUTE) gives 1 and a second
        // call gives 3 again. An empty argument list resets the set to 3, and the loop then
        // changes nothing.
        if (flags == null || flags.length == 0) {
            this.flags = TimeFlag.HOUR.value + TimeFlag.MINUTE.value;
        }
        for (TimeFlag timeFlag : flags) {
            this.flags ^= timeFlag.value;
        }
        return this.flags;
    }

    /**
     * Set display mode
     */
    public void setMode(int mode) {
        // Hides or shows the three right-hand wheels; values other than 1 and 2 store the mode but
        // leave visibility unchanged.
        this.mode = mode;
        switch (mode) {
            case 1: {
                monthPicker.setVisibility(View.GONE);
                dayPicker.setVisibility(View.GONE);
                hourPicker.setVisibility(View.GONE);
                break;
            }
            case 2: {
                monthPicker.setVisibility(View.VISIBLE);
                dayPicker.setVisibility(View.VISIBLE);
                hourPicker.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * set loop mode
     */
    public void setLoop(boolean isLoop) {
        // The unit wheel never loops, whatever isLoop is.
        yearPicker.setIsLoop(isLoop);
        monthPicker.setIsLoop(isLoop);
        dayPicker.setIsLoop(isLoop);
        hourPicker.setIsLoop(false);
    }

    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    public interface OnUnitSelectListener {
        // When selection confirmed, execute this.
        void onSelect(String text);
    }

}
