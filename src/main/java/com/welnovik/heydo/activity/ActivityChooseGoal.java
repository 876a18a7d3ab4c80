/*
 * Shows three choices with a check icon and lets the user pick one. The intent extra "flag"
 * selects the mode. Modes 1 and 2 replace the title and the row labels from string arrays. The
 * index stored for that mode (chooseGoal, lifeStyle or foodWater) is checked at start and also set
 * as the result code. Tapping a different row moves the check, returns that row's index as the
 * result code and closes the screen.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CacheStore;

public class ActivityChooseGoal extends HdBaseTitleActivity {
	private static final String TAG = "ActivityChooseGoal";
	/**
	 * Indexed like rowViews and rowIds, so one index names the same row in all three arrays.
	 */
	ImageView[] checkIcons;

	View[] rowViews;
	/**
	 * The click listener matches the tapped view's id against these to find the row index.
	 */
	int[] rowIds;
	int rowCount;
	/**
	 * Index of the checked row; the listener clears this row's icon before checking a new one.
	 */
	int selectedIndex = 0;
	int mode = 0; // 饮水目的0  生活风格1 饮食2

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.dark_act_choose_goal);
		title = this.getString(R.string.actDringkSetingChoseGoal);

		super.onCreate(arg0);

		TextView[] textViews = new TextView[3];
		textViews[0] = (TextView) this.findViewById(R.id.healthyTv);
		textViews[1] = (TextView) this.findViewById(R.id.groomingTv);
		textViews[2] = (TextView) this.findViewById(R.id.drinkTv);

		int textSize = textViews.length;
		CacheStore storage = new CacheStore(this);
		// 从其他界面进入该界面的跳转标志
		mode = getIntent().getIntExtra("flag", 0);
		checkIcons = new ImageView[3];
		checkIcons[0] = (ImageView) this.findViewById(R.id.healthyIv);
		checkIcons[1] = (ImageView) this.findViewById(R.id.groomingIv);
		checkIcons[2] = (ImageView) this.findViewById(R.id.drinkIv);

		if (mode == 0) {
			// 初始化显示一开始保存的饮水目的
			int selIndex = storage.getInt("chooseGoal");
			// The stored value indexes checkIcons directly, so it must lie in 0..2; the same holds
			// for the other two modes.
			markSelected(selIndex);
		}

		if (mode == 1) {
			// 初始化显示生活风格
			int selIndex = storage.getInt("lifeStyle");
			markSelected(selIndex);
			titleView.setText(this.getString(R.string.actDringkSetingLifeStyle));
			String[] strings = getResources().getStringArray(R.array.exerciseType);
			// Only the first three strings of the array are used, one per row, so the array needs
			// at least three entries.
			for (int i = 0; i < textSize; i++) {
				textViews[i].setText(strings[i]);
			}

		}

		if (mode == 2) {
			// 初始化显示饮食习惯
			int selIndex = storage.getInt("foodWater");
			markSelected(selIndex);
			titleView.setText(this.getString(R.string.actDringkSetingFood));
			String[] strings = getResources().getStringArray(R.array.foodWaterIntake);
			for (int i = 0; i < textSize; i++) {
				textViews[i].setText(strings[i]);
			}

		}

		rowViews = new View[3];
		rowViews[0] = findViewById(R.id.healthyRl);
		rowViews[1] = findViewById(R.id.groomingRl);
		rowViews[2] = findViewById(R.id.drinkRl);
		rowIds = new int[] { R.id.healthyRl, R.id.groomingRl, R.id.drinkRl };
		GoalClickListener goalClickListener = new GoalClickListener();

		rowCount = rowViews.length;
		// All three rows share one listener, which tells them apart by view id.
		for (int i = 0; i < rowCount; i++) {
			Log.d(TAG, "setOnClickListener");
			rowViews[i].setOnClickListener(goalClickListener);
		}

	}

	/**
	 * Runs only at start, so it checks a row without clearing any other icon, since none is
	 * checked yet.
	 */
	private void markSelected(int index) {
		selectedIndex = index;
		// Back returns the row shown checked.
		setResult(index);
		checkIcons[index].setImageResource(R.drawable.dark_checkmark_3x);
	}

	private class GoalClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// E.g. with row 0 checked, tapping groomingRl matches at i = 1: icon 0 is cleared,
			// icon 1 is checked, result code 1 is set and the screen finishes. The other
			// iterations find no matching id.
			for (int i = 0; i < rowCount; i++) {
				Log.d(TAG, "i:" + i + " last:" + selectedIndex);
				// Tapping the row that is already checked does nothing and the screen stays open.
				if ((v.getId() == rowIds[i]) && (selectedIndex != i)) {
					checkIcons[selectedIndex].setImageDrawable(null);
					checkIcons[i].setImageResource(R.drawable.dark_checkmark_3x);
					selectedIndex = i;
					setResult(i);
					finish();
				}
			}
		}
	}
}
