/*
 * Full-screen picker for an amount of water to add. Three preset tiles (250, 300, 500) set the
 * NumberSeekBar, and the add button returns the bar's value to the caller. onCreate binds views,
 * hides the system bars, picks ml or oz labels from the cached unit setting, then attaches the
 * listeners. Every exit path (close, back key or add) finishes with the same bottom slide
 * animation.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.view.NumberSeekBar;

public class ActivityAddWater extends HdBaseActivity {

    @BindView(R.id.bar1)
    NumberSeekBar bar1;

    @BindView(R.id.add_water_btn)
    Button addWaterBtn;
    @BindView(R.id.add_water_ll_250)
    LinearLayout addWaterLl250;
    @BindView(R.id.add_water_ll_300)
    LinearLayout addWaterLl300;
    @BindView(R.id.add_water_ll_500)
    LinearLayout addWaterLl500;
    @BindView(R.id.add_water_close)
    TextView addWaterClose;
    @BindView(R.id.add_water_view)
    View addWaterView;
    @BindView(R.id.add_water_scroll)
    ScrollView addWaterScroll;
    @BindView(R.id.add_water_txt_250)
    TextView addWaterTxt250;
    @BindView(R.id.add_water_txt_300)
    TextView addWaterTxt300;
    @BindView(R.id.add_water_txt_500)
    TextView addWaterTxt500;

    private int selectedWater = 0;
    private int selectedIndex = 0;

    private CacheStore settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeEnabled(false);
        setContentView(R.layout.activity_add_water);
        ButterKnife.bind(this);
        // The extra label is shown only on API level 19 and above.
        if (Build.VERSION.SDK_INT >= 19) {
            findViewById(R.id.add_water_txt).setVisibility(View.VISIBLE);
        }

        new ImmersiveHelper(this).hideBars();
        settings = CacheStore.getInstance(this);
        initUnitDisplay();
        setClickListeners();
        CommonUtils.addPressAlphaEffect(addWaterBtn);
    }

    private void setClickListeners() {
        // Each preset sets the bar and colours its own tile while resetting the other two to
        // white, so exactly one tile looks selected after a tap.
        addWaterLl250.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar1.setProgress(250);
                addWaterLl250.setBackgroundColor(getResources().getColor(R.color.new_add_water_back_color));
                addWaterLl300.setBackgroundColor(getResources().getColor(R.color.white));
                addWaterLl500.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
        addWaterLl300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar1.setProgress(300);
                addWaterLl250.setBackgroundColor(getResources().getColor(R.color.white));
                addWaterLl300.setBackgroundColor(getResources().getColor(R.color.new_add_water_back_color));
                addWaterLl500.setBackgroundColor(getResources().getColor(R.color.white));
            }
        });
        addWaterLl500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar1.setProgress(500);
                addWaterLl250.setBackgroundColor(getResources().getColor(R.color.white));
                addWaterLl300.setBackgroundColor(getResources().getColor(R.color.white));
                addWaterLl500.setBackgroundColor(getResources().getColor(R.color.new_add_water_back_color));
            }
        });

        // Returns the bar progress under "addwater" with result code 4. The value is the bar's raw
        // progress: for example, 300 after the 300 tile is tapped, even when the tiles are
        // labelled in oz.
        addWaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityAddWater.this, MainActivity.class);
                intent.putExtra("addwater", bar1.getProgress());
                setResult(4, intent);
                finish();
                overridePendingTransition(R.anim.translate_bottom_back_in, R.anim.translate_bottom_back_out);
            }
        });
        addWaterClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.translate_bottom_back_in, R.anim.translate_bottom_back_out);
            }
        });
        // The view is hidden while the scroll sits at the top and shown once scrolled. Returning
        // false leaves the touch for the ScrollView to scroll.
        addWaterScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (addWaterScroll.getScrollY() == 0) {
                    addWaterView.setVisibility(View.GONE);
                } else {
                    addWaterView.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    private void initUnitDisplay() {
        bar1.setTextSize(35);
        bar1.setTextColor(Color.WHITE);
        // A value of 0 keeps the ml unit. Any other value relabels the three tiles with
        // CommonUtils.toScaledPercent, parsed as a double, shown as a float with an "oz" suffix,
        // and switches the bar unit to oz.
        if (settings.getInt("unit_weight_choose") == 0) {
            bar1.setAddWaterUnit("ml");
        } else {
            addWaterTxt250.setText((float) (Double.parseDouble(CommonUtils.toScaledPercent(250))) + "oz");
            addWaterTxt300.setText((float) (Double.parseDouble(CommonUtils.toScaledPercent(300))) + "oz");
            addWaterTxt500.setText((float) (Double.parseDouble(CommonUtils.toScaledPercent(500))) + "oz");
            bar1.setAddWaterUnit("oz");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event, with no repeats, finishes with the slide animation; the event
        // is still passed on to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.translate_bottom_back_in, R.anim.translate_bottom_back_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}
