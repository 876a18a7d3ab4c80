/*
 * Lets the user pick a 24-hour time on four digit wheels and writes it back as HH:MM into a
 * TextView. setTime must run before show, because it parses the view's current text into the four
 * starting digits that onStart applies and keeps the view as the target. Confirm reads the wheels
 * and replaces the view's text, and back closes without any change.
 */
package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.wheel.adapter.NumericWheelAdapter;
import com.welnovik.heydo.view.wheel.widget.OnWheelChangedListener;
import com.welnovik.heydo.view.wheel.widget.OnWheelChangedListener2;
import com.welnovik.heydo.view.wheel.widget.WheelView;

public class TimeDialog extends Dialog {
    private static final String TAG = "ViewTimeDialog";

    private Context context;
    private TextView timeText;

    private WheelView startWheel;
    private WheelView hourWheel;
    private WheelView minWheel;
    private WheelView endWheel;

    private Button certainButton;
    private Button backButton;
    /**
     * Set from setTime; confirm only logs when it is 0.
     */
    int type;

    /**
     * Starting digits from setTime, in order: hour tens, hour units, minute tens and minute units.
     */
    private int startValue;
    private int hourValue;
    private int minValue;
    private int endValue;

    public TimeDialog(Context context) {
        super(context);
        this.context = context;
    }

    public TimeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_time_dialog);

        startWheel = (WheelView)findViewById(R.id.time_start);
        // Every adapter starts at 0, so the item index read on confirm is the digit itself; only
        // this first wheel is not cyclic.
        startWheel.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 2));
        hourWheel = (WheelView)findViewById(R.id.time_hour);
        hourWheel.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 9));
        hourWheel.setCyclic(true);
        minWheel = (WheelView)findViewById(R.id.time_mins);
        minWheel.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 5));
        minWheel.setCyclic(true);
        endWheel = (WheelView)findViewById(R.id.time_end);
        endWheel.setViewAdapter(new NumericWheelAdapter(this.getContext(), 0, 9));
        endWheel.setCyclic(true);

        // When a fling stops, the wheel is set again to the item it stopped on, with animation.
        OnWheelChangedListener2 scrollListener = new OnWheelChangedListener2() {
            @Override
            public void onScrollingFinished(WheelView wheel, int currentItem) {
                wheel.setCurrentItem(currentItem, true);
            }
        };
        hourWheel.addScrollListener(scrollListener);
        minWheel.addScrollListener(scrollListener);
        endWheel.addScrollListener(scrollListener);

        // The first hour digit limits the second one (20-23)
        startWheel.addChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the adapter is swapped; the hour wheel's selected index is not changed
                // here.
                if(newValue == 2) {
                    hourWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 3));
                } else{
                    hourWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 9));
                }
            }
        });

        backButton = (Button)findViewById(R.id.time_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TimeDialog.this.dismiss();
            }
        });

        certainButton = (Button)findViewById(R.id.time_certain);
        certainButton.setOnClickListener(new View.OnClickListener() {
            // Both live as long as the listener, across clicks; setLength(0) below clears the
            // builder, otherwise the next confirm would append to the previous time.
            StringBuilder timeStr = new StringBuilder();
            int timeTemp = 0;

            @Override
            public void onClick(View v) {													// 设置时间
                // Example: wheels at 1, 4, 3 and 0 build "14:30".
                timeTemp = startWheel.getCurrentItem();
                timeStr.append(timeTemp);
                timeTemp = hourWheel.getCurrentItem();
                timeStr.append(timeTemp);
                timeStr.append(":");
                timeTemp = minWheel.getCurrentItem();
                timeStr.append(timeTemp);
                timeTemp = endWheel.getCurrentItem();
                timeStr.append(timeTemp);

                new CacheStore(getContext());
                switch (type) {
                    case 0: Log.i(TAG, "设置时间1"); break;
                    default:
                        break;
                }

                timeText.setText(timeStr);
                timeStr.setLength(0);

                TimeDialog.this.dismiss();
            }
        });
    }

    /**
     * Example: "07:05" splits into "07" and "05", joined as "0705", giving 0, 7, 0 and 5. The text
     * needs a colon and at least four digits around it, otherwise the indexing or parsing throws.
     */
    public void setTime(TextView textView, int i) {
        String timeStr = textView.getText().toString();
        String[] str = timeStr.split(":");
        timeStr = str[0] + str[1];
        startValue = Integer.parseInt(timeStr.substring(0,1));
        hourValue = Integer.parseInt(timeStr.substring(1, 2));
        minValue = Integer.parseInt(timeStr.substring(2, 3));
        endValue = Integer.parseInt(timeStr.substring(3, 4));
        timeText = textView;
        type = i;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Applied on every show, so reopening after another setTime shows the new time.
        startWheel.setCurrentItem(startValue);
        hourWheel.setCurrentItem(hourValue);
        minWheel.setCurrentItem(minValue);
        endWheel.setCurrentItem(endValue);
    }
}
