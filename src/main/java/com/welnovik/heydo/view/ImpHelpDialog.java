/*
 * Drives one reusable popup through the steps of a cup check and firmware update, plus two binding
 * prompts. In onStart, the mode field picks the background image, button positions and texts. The
 * listeners on the close icon and on the sure, next and cancel buttons switch on the same field to
 * dismiss and hand control back to ActivityImpHelp, or to ActivityDetailList in modes 8 and 9.
 * Several listeners change the mode and call onStart directly, redrawing the popup in place
 * without closing it; for example, next in mode 2 moves to the updating view, mode 3. onStart only
 * touches the views each mode needs, so visibility set by an earlier mode carries over.
 */
package com.welnovik.heydo.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityDetailList;
import com.welnovik.heydo.activity.ActivityImpHelp;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

public class ImpHelpDialog extends Dialog {
	//控件
	private ViewDroptRoundProgressBar progressBar;
	/**
	 * Percentage label next to the ring, written together with it by setProgress.
	 */
	private TextView symbolText;
	private TextView updatingTip;
	private ImageView successImage;
	private ImageView imgBg;
	private ImageView imgClose;

	private Context context;
	private Button sureButton;
	private Button nextButton;
	private Button cancelButton;
	/**
	 * Selects the popup step. It is read by onStart and by every click listener, so set it before
	 * show or before calling onStart.
	 */
	private int mode;
	private CacheStore prefs;

	/**
	 * The constructor sets only this or impHelpActivity; modes 8 and 9 use this one, and all other
	 * modes use impHelpActivity.
	 */
	private ActivityDetailList detailActivity;

	public ImpHelpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The context must be an Activity or the cast throws ClassCastException.
		if (((Activity) context) instanceof ActivityImpHelp) {
			impHelpActivity = (ActivityImpHelp) context;
		} else if (((Activity) context) instanceof ActivityDetailList) {
			detailActivity = (ActivityDetailList) context;
		}
		prefs = CacheStore.getInstance(context);
	}

	private ActivityImpHelp impHelpActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_imp_help_dialog);
		// Outside taps do not close the popup, so a step ends only through a control whose
		// listener hands control back to the activity.
		this.setCanceledOnTouchOutside(false);

		symbolText = (TextView) findViewById(R.id.help_symbol);
		updatingTip = (TextView) findViewById(R.id.help_updating_tip);
		successImage = (ImageView) findViewById(R.id.update_success_iv);
		progressBar = (ViewDroptRoundProgressBar) findViewById(R.id.update_progress);
		imgBg = (ImageView) findViewById(R.id.img_bg);
		imgClose = (ImageView) findViewById(R.id.img_close);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// In modes 1, 3, 5 and 6 closing does what the sure button does; in modes 2 and 4
				// it skips the update and resumes the cup check, as cancel does.
				switch (mode) {
				case 3:
					// Leaving while the update runs: if the check was not started by hand, the
					// popup switches to the failure view, mode 4, so the user can retry or skip;
					// otherwise it closes.
					impHelpActivity.onBackKeyPressed();
					if (!impHelpActivity.isManualTriggered()) {
						setMode(4);
						onStart();
					} else {
						dismiss();
					}
					break;

				case 2:
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkCupState();
					impHelpActivity.startRoundAnimation();
					break;

				case 6:
					//开始检测称重传感器
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkWeightSensor();
					impHelpActivity.startRoundAnimation();
					break;

				case 4:
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkCupState();
					impHelpActivity.startRoundAnimation();
					break;

				case 5:
					dismiss();

					// Manual check: go on to weight calibration if the cup is not OK, else
					// straight to the results. Automatic check: continue with the cup state.
					if (impHelpActivity.isManualTriggered()) {
						if (!impHelpActivity.isCupOk()) {
							//恢复称重校准
							impHelpActivity.startWeightAdjust();
						} else {
							impHelpActivity.showCheckResult();
						}
					} else {
						impHelpActivity.startRoundAnimation();
						impHelpActivity.startProgressTimer();
						impHelpActivity.checkCupState();
					}
					break;

				case 0:
					dismiss();
					// Unlike the sure button in this mode, closing starts the Bluetooth check
					// whatever the device type.
					impHelpActivity.startBleCheck();
					impHelpActivity.startRoundAnimation();
					break;

				case 1:
					//显示检测结果
					dismiss();
					impHelpActivity.showCheckResult();
					break;

				case 7:
					//显示检测结果
					dismiss();

					// Closing mode 7 goes to the results, while the sure button in this mode
					// starts weight calibration instead.
					impHelpActivity.startProgressTimer();
					impHelpActivity.startRoundAnimation();
					impHelpActivity.showCheckResult();
					break;
				}
			}
		});
		sureButton = (Button) findViewById(R.id.help_btn_sure);
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (mode) {
				case 8:
					//绑定摇摇杯
					dismiss();
					detailActivity.connectBoundDevice();
					break;

				case 9:
					//重新搜索摇摇杯
					dismiss();
					detailActivity.openSearchDevice();
					break;

				case 0:
					dismiss();
					// Device type 0 runs the Bluetooth check with its animation; other types go
					// straight to the results.
					int type = prefs.getInt("device_type");
					if (type == 0) {
						impHelpActivity.startBleCheck();
						impHelpActivity.startRoundAnimation();
					} else {
						impHelpActivity.showCheckResult();
					}
					break;

				case 1:
					dismiss();
					impHelpActivity.showCheckResult();
					break;

				case 7:
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.startWeightAdjust();
					impHelpActivity.startRoundAnimation();
					break;

				case 5:
					dismiss();

					if (impHelpActivity.isManualTriggered()) {
						if (!impHelpActivity.isCupOk()) {
							//恢复称重校准
							impHelpActivity.startWeightAdjust();
						} else {
							impHelpActivity.showCheckResult();
						}
					} else {
						impHelpActivity.startProgressTimer();
						impHelpActivity.startRoundAnimation();
						impHelpActivity.checkCupState();
					}
					break;

				// Same handling as the close icon in mode 3.
				case 3:
					impHelpActivity.onBackKeyPressed();
					if (!impHelpActivity.isManualTriggered()) {
						setMode(4);
						onStart();
					} else {
						dismiss();
					}
					break;

				case 6:
					//开始检测称重传感器
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkWeightSensor();
					impHelpActivity.startRoundAnimation();
					break;
				}

			}
		});

		nextButton = (Button) findViewById(R.id.help_btn_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Next only acts in the offered (2) and failed (4) update views, where it starts
				// or retries sending firmware after redrawing as mode 3.
				switch (mode) {
				case 2:
					//开始升级
					setMode(3);
					onStart();
					impHelpActivity.sendFirmware(progressBar);
					break;

				case 4:
					//开始升级
					setMode(3);
					onStart();
					impHelpActivity.sendFirmware(progressBar);
					break;
				}
			}
		});

		cancelButton = (Button) findViewById(R.id.help_btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel skips the update and resumes the cup check with its timer and animation.
				switch (mode) {
				case 2:
					//关闭升级弹窗
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkCupState();
					impHelpActivity.startRoundAnimation();
					break;

				case 4:
					//关闭升级弹窗
					dismiss();
					impHelpActivity.startProgressTimer();
					impHelpActivity.checkCupState();
					impHelpActivity.startRoundAnimation();
					break;
				}
			}
		});

		styleButtons();
	}

	private void styleButtons() {
		CommonUtils.addPressAlphaEffect(imgClose);
		CommonUtils.addPressAlphaEffect(sureButton);
		CommonUtils.addPressAlphaEffect(nextButton);
		CommonUtils.addPressAlphaEffect(cancelButton);
	}

	public void setMode(int mode){ this.mode = mode; }

	/**
	 * Moves the ring and writes the value as a percentage label, so 42 gives "42%"; onCreate must
	 * have run so both views exist.
	 */
	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		symbolText.setText(progress + "%");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Margins below are given in dp and scaled by screen density: at density 2.0, 30 and 255
		// become 60 and 510 pixels.
		float density = CommonUtils.getDensity(context);
		switch (mode) {
		case 2:
			imgBg.setImageResource(R.mipmap.pop_update_bg);
			// Update offer: cancel on the left at 30 dp, next on the right at 150 dp, both 255 dp
			// down.
			sureButton.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.setMargins((int) (30 * density), (int) (255 * density), 0, 0);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params2.setMargins((int) (150 * density), (int) (255 * density), 0, 0);
			nextButton.setLayoutParams(params2);
			cancelButton.setLayoutParams(params);

			nextButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			break;

		case 3:
			imgBg.setImageResource(R.mipmap.help_pop_in_update_n);
			progressBar.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params9.setMargins((int) (75 * density), (int) (270 * density), 0, 0);
			sureButton.setLayoutParams(params9);
			sureButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			// Only the sure button remains, relabelled as cancelling the update; both it and the
			// close icon go through onBackKeyPressed.
			sureButton.setText(context.getString(R.string.help_imp_updating_cancel));
			sureButton.setBackgroundResource(R.mipmap.help_update_btn_next_n);
			symbolText.setVisibility(View.VISIBLE);
			updatingTip.setVisibility(View.VISIBLE);

			// A manual check starts the firmware send from here, with the ring reset to 0.
			if (impHelpActivity.isManualTriggered()) {
				progressBar.setProgress(0.0F);
				impHelpActivity.sendFirmware(progressBar);
			}
			break;

		case 4:
			// Failure view: the same two buttons as mode 2 but lower, at 305 dp, with the ring and
			// both labels hidden.
			imgBg.setImageResource(R.mipmap.help_pop_update_failed_n);
			progressBar.setVisibility(View.GONE);
			symbolText.setVisibility(View.GONE);
			updatingTip.setVisibility(View.GONE);

			RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params6.setMargins((int) (30 * density), (int) (305 * density), 0, 0);
			RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params8.setMargins((int) (150 * density), (int) (305 * density), 0, 0);
			nextButton.setLayoutParams(params8);
			cancelButton.setLayoutParams(params6);
			sureButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.VISIBLE);
			break;

		case 5:
			// Changes only the image, tip and label, so it relies on mode 3 having left the sure
			// button and the updating tip visible.
			imgBg.setImageResource(R.mipmap.help_pop_update_complete_n);
			updatingTip.setText(context.getString(R.string.help_imp_updating_success));
			progressBar.setVisibility(View.GONE);
			symbolText.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.help_imp_next));
			break;

		case 0:
			RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			// Device type 0 gets the Bluetooth reset picture with the button at 255 dp; other
			// types get another picture with the button at 365 dp.
			if (prefs.getInt("device_type") == 0) {
				imgBg.setImageResource(R.mipmap.help_pop_bluetooth_reset_n);
				params10.setMargins((int) (75 * density), (int) (255 * density), 0, 0);
			} else {
				imgBg.setImageResource(R.mipmap.help_pop_bluetooth_failes_c1);
				params10.setMargins((int) (75 * density), (int) (365 * density), 0, 0);
			}

			cancelButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			sureButton.setLayoutParams(params10);
			sureButton.setVisibility(View.VISIBLE);
			break;

		case 1:
			// Moves the sure button but leaves visibility as the previous mode set it.
			imgBg.setImageResource(R.mipmap.help_pop_bluetooth_failed_n);

			RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params11.setMargins((int) (75 * density), (int) (365 * density), 0, 0);
			sureButton.setLayoutParams(params11);
			break;

		case 6:
			// Hides the ring, percentage and success image and shows only the sure button,
			// labelled as the next step.
			imgBg.setImageResource(R.mipmap.help_state_pop_tip_n);
			RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			params12.setMargins((int) (75 * density), (int) (255 * density), 0, 0);
			sureButton.setLayoutParams(params12);
			progressBar.setVisibility(View.GONE);
			sureButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			successImage.setVisibility(View.GONE);
			symbolText.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.help_imp_next));
			break;

		case 7:
			// Weight-check prompt: only the sure button, labelled for the cup state, which starts
			// weight calibration.
			imgBg.setImageResource(R.mipmap.help_gravite_pop_n);
			RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params5.setMargins((int) (75 * density), (int) (255 * density), 0, 0);
			sureButton.setLayoutParams(params5);
			progressBar.setVisibility(View.GONE);
			sureButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.help_imp_cup_state));
			break;
		case 8:
			imgBg.setImageResource(R.mipmap.activate1);
			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params3.setMargins((int) (75 * density), (int) (255 * density), 0, 0);
			sureButton.setLayoutParams(params3);
			progressBar.setVisibility(View.GONE);
			sureButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			// With the close icon hidden, only the sure button leaves the binding prompt.
			imgClose.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.str_ok));
			break;

		case 9:
			imgBg.setImageResource(R.mipmap.activate2);
			RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params4.setMargins((int) (75 * density), (int) (255 * density), 0, 0);
			sureButton.setLayoutParams(params4);
			progressBar.setVisibility(View.GONE);
			sureButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			imgClose.setVisibility(View.GONE);
			sureButton.setText(context.getString(R.string.str_ok));
			break;
		}
	}
}
