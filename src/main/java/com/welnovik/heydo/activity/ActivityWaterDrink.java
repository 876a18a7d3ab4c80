/*
 * Shows the user's daily drink goal and leads on to the main screen. The goal stored as
 * actDrinkGoal is shown in millilitres, or converted to ounces when another weight unit is chosen.
 * The button reads next when the flow came from login, and a tap opens MainActivity and closes
 * this screen.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

public class ActivityWaterDrink extends HdBaseTitleActivity{
	private static final String TAG = "ActivityWaterDrink";
    @BindView(R.id.water_drink_tv_water)
    TextView waterDrinkTvWater;
    @BindView(R.id.water_drink_btn_use)
    Button waterDrinkBtnUse;
    private CacheStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_water_drink);
        ButterKnife.bind(this);
        title = getString(R.string.new_drink_data_drink);
        super.onCreate(savedInstanceState);

        prefs = CacheStore.getInstance(this);

        if (prefs.getInt("unit_weight_choose") == 0) {
            waterDrinkTvWater.setText(prefs.getInt("actDrinkGoal") + "ml");
        } else {
            // The converted string is parsed, 0.5 is added and the result is cast to int, which
            // rounds halves up for non-negative values: 16.6 becomes 17.1 and then 17.
            waterDrinkTvWater.setText((int) (Double.parseDouble(CommonUtils.toScaledPercent(prefs.getInt("actDrinkGoal"))) + 0.5) + "oz");
        }

        // Calling equals on the literal keeps this false, instead of throwing, when the stored
        // value is null.
        if ("ActivityLogin".equals(prefs.getString("intent_to_activity"))) {
            waterDrinkBtnUse.setText(getString(R.string.next));
        }

        initUseButton();
    }

    private void initUseButton() {
        waterDrinkBtnUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityWaterDrink.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes this screen, so going back from MainActivity does not return
                // here.
                ActivityWaterDrink.this.finish();
            }
        });
    }
}
