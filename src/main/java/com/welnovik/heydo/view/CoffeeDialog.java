/*
 * Shows one reusable prompt for several screens: a tip, a message or a number field, and back and
 * confirm buttons whose texts come from the caller. The caller passes a string array and a
 * BleHelper to setData and picks a layout with setMode. Where the layout does not set a state
 * itself, the caller also calls setBackState; then it shows the dialog. Each onStart redraws from
 * these values through updateViews. The two click listeners branch on backState, not on mode, to
 * decide what to save, what to send to the cup and which hosting activity to call back.
 */
package com.welnovik.heydo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityAboutLocal;
import com.welnovik.heydo.activity.ActivityCoffee;
import com.welnovik.heydo.activity.ActivityCustom;
import com.welnovik.heydo.activity.ActivityGroup;
import com.welnovik.heydo.activity.ActivityOtherSetting;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

public class CoffeeDialog extends Dialog {
	private static final String TAG = "ActivityCoffee";
	TextView tipText;
	TextView contentText;
	TextView backButton;
	TextView certainButton;
	TextView tempUnitText;

	/**
	 * Indexes read: 0 tip, 1 message, 2 back label, 3 confirm label, and 4 the starting text of
	 * the temperature field in modes 6 and 8, so those two modes need at least five entries.
	 */
	private String[] dialogData;
	private BleHelper bleHelper;
	private int posX;
	private int posY;
	private int mode;
	private EditText inputEdit;
	/**
	 * Selects what the buttons do. It starts at -1, is set by some modes or by setBackState, and
	 * returns to -1 once a confirmed entry is handled.
	 */
	private int backState = -1;
	private CacheStore prefs;

	private ActivityCoffee coffeeActivity;
	private MainActivity mainActivity;
	private ActivityCustom customActivity;
	private ActivityAboutLocal aboutLocalActivity;
	private ActivityGroup groupActivity;
	private ActivityOtherSetting otherSettingActivity;

	public CoffeeDialog(Context context, int theme) {
		super(context, theme);
		// The context must be an Activity or the cast throws ClassCastException; at most one of
		// the six activity fields is set and the rest stay null, and the button handlers call
		// straight into the one their state belongs to.
		if (((Activity) context) instanceof ActivityCoffee) {
			coffeeActivity = (ActivityCoffee) context;
		} else if (((Activity) context) instanceof MainActivity) {
			mainActivity = (MainActivity) context;
		} else if (((Activity) context) instanceof ActivityCustom) {
			customActivity = (ActivityCustom) context;
		} else if (((Activity) context) instanceof ActivityAboutLocal) {
			aboutLocalActivity = (ActivityAboutLocal) context;
		} else if (((Activity) context) instanceof ActivityGroup) {
			groupActivity = (ActivityGroup) context;
		} else if (((Activity) context) instanceof ActivityOtherSetting) {
			otherSettingActivity = (ActivityOtherSetting) context;
		}
		prefs = CacheStore.getInstance(context);
	}

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dark_act_coffee_dialog);

		tipText = (TextView) findViewById(R.id.tipTv);
		contentText = (TextView) findViewById(R.id.content);
		inputEdit = (EditText) findViewById(R.id.contentEt);
		tempUnitText = (TextView) findViewById(R.id.temp_unit);
		backButton = (TextView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "点击取消按钮   backState:" + backState);
				// For most states back only closes; 0 and 1 form a two-step weight entry, and -1
				// also resets the coffee activity's state.
				switch (backState) {
				case 0:
					Resources resources = getContext().getResources();
					// State 0 turns the same dialog into a weight input with new texts, mode 3 and
					// state 1. Dismiss then show makes onStart run updateViews again so the field
					// appears, while dialogData[1] keeps its old text, hidden.
					backState = 1;
					dialogData[0] = resources.getString(R.string.inputCoffeeWeight);
					dialogData[2] = resources.getString(R.string.cancle);
					dialogData[3] = resources.getString(R.string.confirm);
					mode = 3;
					dismiss();
					show();
					break;
				case 1:
					// Backing out of that input ends the flow, returning both this dialog and the
					// coffee activity to -1.
					backState = -1;
					coffeeActivity.setState(-1);
					dismiss();
					break;
				case 6:
					dismiss();
					break;
				case 2:
					dismiss();
					break;
				case 3:
					dismiss();
					break;
				case 4:
					dismiss();
					break;
				case 8:
					dismiss();
					break;
				case 10:
					dismiss();
					break;
				case 5:
					dismiss();
					break;
				case -1:
					coffeeActivity.setState(-1);
					dismiss();
					break;
				case 11:
					dismiss();
					break;
				case 12:
					dismiss();
					break;
				case 13:
					dismiss();
					break;
				default:
					break;
				}
			}
		});
		certainButton = (TextView) findViewById(R.id.certain);
		certainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "点击确定按钮  backState:" + backState);
				// Empty input counts as 0 and negative input is raised to 0. Non-digit text, or a
				// number outside int range, makes parseInt throw NumberFormatException. 4 is the
				// weighed coffee corrected by hand, 1 the weight typed after the cup weighed nothing.
				if (backState == 4 || backState == 1) {
					backState = -1;
					int weightTemp = 0;
					if(inputEdit.getText().toString().length() != 0) {
						weightTemp = Integer.parseInt(inputEdit.getText().toString());
					}
					if(weightTemp < 0) {
						weightTemp = 0;
					}
					dismiss();
					coffeeActivity.showWeightPrompt(weightTemp);
				} else if(backState == 6 || backState == 8) {
					backState = -1;
					dismiss();

					// An empty or non-numeric entry returns here after the dismiss above, with
					// nothing saved or sent.
					int tempC;
					try {
						tempC = Integer.parseInt(inputEdit.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					if(prefs.getInt("unit_temperature_choose") != 0) {
						// Fahrenheit input becomes whole Celsius, the +0.5 rounding the quotient:
						// 100 °F gives 68 / 1.8 = 37.78, plus 0.5 is 38.28, cast to 38.
						tempC = (int) ((tempC - 32) / 1.8 + 0.5);
						Log.i(TAG, "tempC = " + tempC);
					}
					// Kept and sent in °C, as ActivityOtherSetting does: an S1 takes degrees, the
					// other cups degrees above 36.
					prefs.putInt("highTemperature", tempC);
					// Example: 45 °C goes out as 45 to device type 0 and as 9 to any other type.
					bleHelper.setHighTemperature(prefs.getInt("device_type") == 0 ? tempC : tempC - 36, prefs.getInt("device_type"));
				} else if(backState == 13) {
					backState = -1;
					dismiss();
					// Mode 13 hides the message view, but its text is still dialogData[1], which
					// must be a whole number naming the group to remove.
					groupActivity.removeGroup(Integer.parseInt(contentText.getText().toString()));
				} else if(coffeeActivity != null) {
					// "Next" and "Try again": the cup is asked for its status, which weighs what
					// it holds.
					dismiss();
					// Covers every state not handled above, for example 0, 2, 3 or -1; the
					// weighing flag is raised before the status query goes out.
					coffeeActivity.setWeighing(true);
					bleHelper.queryStatus(prefs.getInt("device_type"));
				}
			}
		});

		CommonUtils.addPressAlphaEffect(backButton);
		CommonUtils.addPressAlphaEffect(certainButton);
	}

	public void setData(String[] data, BleHelper bleHelper){
		dialogData = data;
		// data[1] is read here, so the array must have at least two entries before the dialog is
		// first shown.
		Log.i("dialogdata", data[1]);
		this.bleHelper = bleHelper;
	}
	/**
	 * Takes effect at the next onStart, so a change while the dialog is showing appears only when
	 * it is shown again.
	 */
	public void setMode(int mode){ this.mode = mode; }

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every show, so a reused dialog picks up the latest setData and setMode.
		updateViews();
	}

	private void updateViews() {
		// All four views are reset first because each mode only changes what it needs; without
		// this, a field shown for an earlier mode would stay visible.
		contentText.setVisibility(View.VISIBLE);
		certainButton.setVisibility(View.VISIBLE);
		inputEdit.setVisibility(View.GONE);
		tempUnitText.setVisibility(View.GONE);

		tipText.setText(dialogData[0]);
		Log.d(TAG, "content == null:" + (contentText == null) + " data[1] == null:" + (dialogData[1] == null));
		contentText.setText(dialogData[1]);
		backButton.setText(dialogData[2]);
		certainButton.setText(dialogData[3]);
		// Mode 1 and any unlisted mode keep the reset layout of message plus both buttons. Modes
		// 4, 6, 8, 10 and 13 also set backState, while the others keep whatever state the caller
		// set.
		switch (mode) {
		case 0:
			contentText.setVisibility(View.GONE);
			certainButton.setVisibility(View.GONE);
			break;
		case 1:
			contentText.setVisibility(View.VISIBLE);
			certainButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			certainButton.setVisibility(View.GONE);
			break;
		case 3:
			contentText.setVisibility(View.GONE);
			// The field's text is not set here, so it keeps whatever it last held.
			inputEdit.setVisibility(View.VISIBLE);
			break;
		case 4:
			contentText.setVisibility(View.GONE);
			inputEdit.setVisibility(View.VISIBLE);
			// Prefills the field with the message text so the value can be edited.
			inputEdit.setText(dialogData[1]);
			inputEdit.requestFocus();
			setBackState(4);
			break;
		case 6:
			inputEdit.setVisibility(View.VISIBLE);
			tempUnitText.setVisibility(View.VISIBLE);
			// A stored 0 means Celsius and any other value Fahrenheit, matching the conversion in
			// the confirm handler.
			if(prefs.getInt("unit_temperature_choose") == 0) {
				tempUnitText.setText("℃");
			} else {
				tempUnitText.setText("℉");
			}

			inputEdit.setText(dialogData[4]);
			inputEdit.requestFocus();
			setBackState(6);
			break;
		case 8:
			inputEdit.setVisibility(View.VISIBLE);
			tempUnitText.setVisibility(View.VISIBLE);
			if(prefs.getInt("unit_temperature_choose") == 0) {
				tempUnitText.setText("℃");
			} else {
				tempUnitText.setText("℉");
			}

			// Same as mode 6 apart from the state it sets; the confirm handler treats both alike.
			inputEdit.setText(dialogData[4]);
			inputEdit.requestFocus();
			setBackState(8);
			break;
		case 10:
			contentText.setVisibility(View.VISIBLE);
			inputEdit.setVisibility(View.GONE);
			setBackState(10);
			break;
		case 13:
			contentText.setVisibility(View.GONE);
			setBackState(13);
			break;
		default:
			break;
		}
	}

	/**
	 * Callers use this for states that updateViews does not set, such as 0 or 1.
	 */
	public void setBackState(int backState) {
		this.backState = backState;
	}

	public void setPosition(int x, int y){
		posX = x; posY = y;
	}
}
