/*
 * Lets the user pick a birthday. The screen shows the stored birthday, or a placeholder when
 * infoService reports Integer.MIN_VALUE, and a tap opens a full-width dialog holding a DatePicker.
 * Confirming reads the picker into a shared Calendar and passes the resulting milliseconds to
 * updateInfoTimestamp. The Calendar is created once in onCreate and only its year, month and day
 * are ever changed, so every selected value keeps the time of day at which the screen opened.
 */
package com.welnovik.heydo.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.CommonUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 修改生日界面
 * 
 *
 */
public class ActivityBirth extends HdBaseInfoUpdateActivity {
	protected static final String TAG = "ActivityBirth";
	
	TextView birthText;
	DatePicker datePicker;
	LinearLayout rootLayout;

	Dialog datePickerDialog;
	long selectedMillis;
	private StringBuilder dateBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dark_act_birth);
		setTitleResource(R.string.actPersonalBirth);
		super.onCreate(savedInstanceState);
		final Calendar cal = Calendar.getInstance();
		int c_year = cal.get(Calendar.YEAR);
		int c_month = cal.get(Calendar.MONTH);
		int c_day = cal.get(Calendar.DAY_OF_MONTH);

		rootLayout = (LinearLayout) findViewById(R.id.birth_layout_root);
		birthText = (TextView) findViewById(R.id.actBirthDate);

		dateBuilder = new StringBuilder();
		datePickerDialog = new Dialog(this,R.style.NoBackgroudDialog);
		View layout = LayoutInflater.from(this).inflate(R.layout.pop_datepicker, null);
		datePicker = (DatePicker)layout.findViewById(R.id.actBirthDatePicker);

		Button checkButton = (Button) layout.findViewById(R.id.datepicker_btn_ok);
		checkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				datePickerDialog.dismiss();
				// The OK button reads the picker directly, so it overwrites the value set in
				// onDateChanged; opening the screen at 14:30 and confirming a day yields that day
				// at 14:30 local time.
				cal.set(datePicker.getYear(), datePicker.getMonth(),
						datePicker.getDayOfMonth());
				selectedMillis = cal.getTimeInMillis();
				birthText.setText(CommonUtils.formatDate(new Date(selectedMillis)));

				updateInfoTimestamp(selectedMillis);

			}
		});



		// Without an infoService the label keeps its text from the layout.
		if (infoService != null) {
			if (infoService.getBirthday() == Integer.MIN_VALUE) {

				birthText.setText(getString(R.string.has_none_tip));
			}
			else {
				birthText.setText(CommonUtils.formatDate(new Date(infoService.getBirthday())));
			}
		}

		// The picker starts at today's date, not at the stored birthday.
		datePicker.init(c_year, c_month, c_day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker dpView, int year, int monthOfYear, int dayOfMonth) {
				Log.d(TAG, "year:" + year + " monthOfYear:" + monthOfYear + " dayOfMonth:" + dayOfMonth);
				// monthOfYear is zero-based, so March (2) is logged as 3, without zero padding.
				dateBuilder.append(year).append('-').append(monthOfYear + 1).append('-').append(dayOfMonth);
				Log.d(TAG, dateBuilder.toString());
				// Emptied after each log so the next change does not append to the previous text.
				dateBuilder.delete(0, dateBuilder.length());

				cal.set(year, monthOfYear, dayOfMonth);
				selectedMillis = cal.getTimeInMillis();
			}
		});




		datePickerDialog.setContentView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Window dialogWindow = datePickerDialog.getWindow();
		// Zero padding plus MATCH_PARENT width makes the dialog span the full screen width.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * 点击日期控件
	 */
	public void chooseBirthday(View view) {
		// Both handlers take a View so they can serve as click handlers; they show and hide the
		// single dialog built in onCreate.
		datePickerDialog.show();
	}

	/**
	 * 点击弹窗背景隐藏弹窗
	 */
	public void onBgClick(View view) {
		datePickerDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window is not left attached to the
		// finishing activity.
		if (datePickerDialog != null && datePickerDialog.isShowing()) {
			datePickerDialog.dismiss();
		}
		super.onDestroy();
	}
	
}
