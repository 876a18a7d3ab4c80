/*
 * Edits the timed reminders of one type, chosen by the "type" extra (0, 1 or 2). Each type has up
 * to five entries, stored in CacheStore under prefix + TIME/STATE/FREQUENCY + 1-based index, with
 * the count under prefix + LENGTH. onStart reloads the list through getData, which appends new
 * entries or refreshes the one recorded under UPDATE_POSITION. The master switch rewrites every
 * entry's state and resends each one over Bluetooth once BleConnector has supplied a helper. Type
 * 1 also shows a seek bar for "oneDrinkValue", which is sent with every entry.
 */
package com.welnovik.heydo.activity;

import static com.welnovik.heydo.activity.ActivityAssist.FREQUENCY;
import static com.welnovik.heydo.activity.ActivityAssist.LENGTH;
import static com.welnovik.heydo.activity.ActivityAssist.NORMAT_TIP;
import static com.welnovik.heydo.activity.ActivityAssist.SLIMMING_TIP;
import static com.welnovik.heydo.activity.ActivityAssist.STATE;
import static com.welnovik.heydo.activity.ActivityAssist.TAKEPILLS_TIP;
import static com.welnovik.heydo.activity.ActivityAssist.TIME;
import static com.welnovik.heydo.activity.ActivityAssist.UPDATE_POSITION;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.AdapterAssistSet;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.vo.VoAssistSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ActivityAssistSet extends HdBaseTitleActivity {
	private static final String TAG = "ActivityAssistSet";
	private ListView lvTime;
	private AdapterAssistSet adapter;
	private ArrayList<VoAssistSet> data;
	private CacheStore preference;
	/**
	 * Count of entries held in data. getData compares it with the stored LENGTH to decide whether
	 * to load all entries, append one, or refresh one.
	 */
	private int length = 0;
	private ImageView timerIv;
	/**
	 * Master switch for this type. getData loads it on each onStart, and it is persisted under
	 * prefix + STATE.
	 */
	private boolean BoTimer;
	private ViewDialogRegister dialog;
	/**
	 * calendar keeps the date of activity creation; getTime only overwrites its hour, minute and
	 * second. calendarTemp only receives parsed times.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendarTemp = Calendar.getInstance();
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private TimeZone timeZone = TimeZone.getDefault();

	int type;
	protected BleHelper bleHelper;
	private BleHandler handler;
	private BleConnector bluBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dark_act_assit_set);
		super.onCreate(savedInstanceState);
		ViewGroup.LayoutParams layoutParam = rightButton.getLayoutParams();
		// Converts 21 dp to pixels; for example, density 2.0 gives 42 px.
		layoutParam.width = (int) (21 * getResources().getDisplayMetrics().density);
		rightButton.setLayoutParams(layoutParam);
		Log.d(TAG, "onCreate is called!");
		preference = CacheStore.getInstance(this);
		data = new ArrayList<VoAssistSet>();
		type = getIntent().getIntExtra("type", 0);
		adapter = new AdapterAssistSet(this, data, type);

		handler = new BleHandler() {

			@Override
			protected void answerMessageForDebug(String message) {
				super.answerMessageForDebug(message);
				Log.d(TAG, "接收到的消息：" + message);
			}

			@Override
			protected void answerCommandForDebug(String command) {
				super.answerCommandForDebug(command);
				Log.d(TAG, "发送的命令：" + command);
			}

			@Override
			protected void answerSetAlarm(BleUtil.BleMessage message) {
				super.answerSetAlarm(message);
				Log.d(TAG, "answerSetAlarm");
			}

		};

		// bleHelper stays null until onConnected runs. Until then, switch and seek-bar changes are
		// saved locally but not sent.
		bluBind = new BleConnector();
		bluBind.connect(ActivityAssistSet.this, handler,
				new BleConnector.ConnectListener() {
					@Override
					public void onConnected() {
						Log.i(TAG, "onlyBindBluetooth is called");
						bleHelper = bluBind.getBleHelper();
						adapter.setHelper(bleHelper);
					}
				});

		timerIv = (ImageView) findViewById(R.id.timerIv);
		timerIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (BoTimer) {
					BoTimer = false;
					timerIv.setImageResource(R.drawable.dark_switch_off_3x);
				} else {
					BoTimer = true;
					timerIv.setImageResource(R.drawable.dark_switch_on_3x);
				}
				// Each type passes its own constant as the fifth sendClockSetting argument: type 0
				// passes 0, type 1 passes 3, type 2 passes 2.
				switch (type) {
				case 0:
					switcher(NORMAT_TIP, 0);
					break;
				case 1:
					switcher(SLIMMING_TIP, 3);
					break;
				case 2:
					switcher(TAKEPILLS_TIP, 2);
					break;
				default:
					break;
				}
			}

			// Applies BoTimer to every loaded entry, both in memory and in preferences. It then
			// sends each entry as clock index i + 1, with its stored frequency, its state as 1 or
			// 0, and its time in seconds from getTime.
			private void switcher(String timeType, int frequency) {
				for (int i = 0; i < length; i++) {
					data.get(i).setState(BoTimer);
					preference.putBoolean(timeType + STATE + (i + 1), BoTimer);
					Log.d(TAG, "request bluetooth! length:" + length);
					if (bleHelper != null) {
						// Only type 1 sends the saved drink volume as the last argument; the other
						// types send 0.
						if (type != 1) {
							bleHelper
									.sendClockSetting(
											i + 1,
											1,
											preference.getInt(timeType
													+ FREQUENCY + (i + 1)),
											preference
													.getBoolean(timeType
															+ STATE
															+ (i + 1)) ? 1 : 0,
											frequency,
											getTime(preference.getString(timeType
													+ TIME + (i + 1))), 0);
						} else {
							bleHelper
									.sendClockSetting(
											i + 1,
											1,
											preference.getInt(timeType
													+ FREQUENCY + (i + 1)),
											preference
													.getBoolean(timeType
															+ STATE
															+ (i + 1)) ? 1 : 0,
											frequency,
											getTime(preference.getString(timeType
													+ TIME + (i + 1))),
											preference.getInt("oneDrinkValue"));
						}
					} else {
						Log.e(TAG, "bleHelper is null");
					}
				}
				// The type-wide state is saved after the per-entry states. Re-setting the adapter
				// redraws the rows with their new states.
				preference.putBoolean(timeType + STATE, BoTimer);
				lvTime.setAdapter(adapter);
			}
		});
		lvTime = (ListView) findViewById(R.id.lvTime);
		dialog = new ViewDialogRegister(this, R.style.MyDialog);
		Button add = rightButton;
		add.setBackgroundResource(R.drawable.dark_add_3x);
		add.setOnClickListener(new View.OnClickListener() {
			Intent intent = new Intent();

			@Override
			public void onClick(View v) {

				// New entries can only be added while the master switch is on and fewer than five
				// exist; otherwise a dialog explains the refusal. The same Intent object is reused
				// for each click.
				if (BoTimer) {
					if (length < 5) {
						intent.setClass(ActivityAssistSet.this,
								ActivityAssistSetTime.class);
						intent.putExtra("type", type);
						startActivity(intent);
					} else {
						dialog.setDialogTitle("超过设置时间条数上限").setChooseVisible(true).show();
					}
				} else {
					dialog.setDialogTitle("请在本页面打开定时提醒功能").setChooseVisible(true).show();
				}
			}
		});

		if (type == 1) {
			showSetWaterValue();
		}
	}

	// Today's date at the given "HH:mm", as seconds shifted by the local raw offset
	protected int getTime(String time) {
		// On a ParseException, calendar keeps its earlier hour and minute, so the result is the
		// last parsed time or the creation time.
		try {
			calendarTemp.setTime(format.parse(time));
			calendar.set(Calendar.HOUR_OF_DAY, calendarTemp
					.get(Calendar.HOUR_OF_DAY));
			calendar.set(Calendar.MINUTE, calendarTemp.get(Calendar.MINUTE));
			calendar.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// With a +8 h raw offset, "08:30" gives the epoch milliseconds of 00:30 UTC that day plus
		// 28,800,000, i.e. the seconds of 08:30 UTC. The local clock time is encoded as if it were
		// UTC, and daylight saving is ignored. Leftover milliseconds from getInstance are dropped
		// by the division.
		return (int) ((calendar.getTimeInMillis() + timeZone.getRawOffset()) / 1000);
	}

	/**
	 * Only reached for type 1. It shows the volume row and keeps the label, the saved value and
	 * the device in step with the seek bar.
	 */
	private void showSetWaterValue() {
		findViewById(R.id.RLDtinkValue).setVisibility(View.VISIBLE);
		final TextView waterValueTv = (TextView) findViewById(R.id.waterValueTv);
		SeekBar waterValue = (SeekBar) findViewById(R.id.waterValue);
		waterValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The new volume is saved only when the touch ends. Every loaded entry is then
				// resent with the fixed value 3, matching type 1 in switcher.
				preference.putInt("oneDrinkValue", seekBar.getProgress());
				if (bleHelper != null) {
					for (int i = 1; i <= length; i++) {
						bleHelper
								.sendClockSetting(
										i,
										1,
										data.get(i - 1).getFrequency(),
										data.get(i - 1).isState() ? 1 : 0,
										3,
										getTime(data.get(i - 1).getTime()),
										preference.getInt("oneDrinkValue"));
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Updates the label on every change, including while dragging, with an "ml"
				// suffix.
				waterValueTv.setText(new StringBuilder(progress + "").append("ml")
						.toString());
			}
		});
		Log.d(TAG, "result:" + preference.getInt("oneDrinkValue"));
		// The listener is attached before setProgress so the label follows the change. The
		// explicit setText covers a saved value equal to the current progress, where no change
		// callback fires.
		waterValue.setProgress(preference.getInt("oneDrinkValue"));
		waterValueTv.setText(new StringBuilder(preference.getInt("oneDrinkValue") + "")
				.append("ml").toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart is called!");
		switch (type) {
		case 0:
			titleView.setText(getString(R.string.actAssistNormalTip));
			getData(NORMAT_TIP);
			break;
		case 1:
			titleView.setText(getString(R.string.actAssistSlimmingTip));
			getData(SLIMMING_TIP);
			break;
		case 2:
			titleView.setText(getString(R.string.actAssistTakePillsTip));
			getData(TAKEPILLS_TIP);
			break;
		default:
			break;
		}
		if (BoTimer) {
			timerIv.setImageResource(R.drawable.dark_switch_on_3x);
		} else {
			timerIv.setImageResource(R.drawable.dark_switch_off_3x);
		}
		// Re-setting the adapter redraws rows after getData may have changed data.
		lvTime.setAdapter(adapter);
	}

	private void getData(String dataType) {
		int chanPos;
		int preLength;
		// A type with no stored entries and the switch off is forced on and saved, so the add
		// button works on first use.
		BoTimer = preference.getBoolean(dataType + STATE);
		preLength = preference.getInt(dataType + LENGTH);
		Log.d(TAG, "BoTimer 1:" + BoTimer);
		if (preLength == 0 && !BoTimer) {
			BoTimer = true;
			preference.putBoolean(dataType + STATE, BoTimer);
		}
		Log.d(TAG, "BoTimer 2:" + BoTimer);
		Log.d(TAG, "length:" + length + " preLength:" + preLength);
		// Counts match, so at most one entry was edited. Only a position from 1 to 5 is read back
		// into its row, and the position is then reset to 0 so the same edit is not reapplied on
		// the next onStart.
		if (preLength == length && preLength > 0) {
			chanPos = preference.getInt(dataType + UPDATE_POSITION);
			if(chanPos>0&&chanPos<6){
			VoAssistSet chanData = data.get(chanPos - 1);
			chanData.setFrequency(preference.getInt(dataType + FREQUENCY
					+ chanPos));
			chanData.setState(preference.getBoolean(dataType + STATE + chanPos));
			chanData.setTime(preference.getString(dataType + TIME + chanPos));
			Log.d(TAG, "dataType:" + dataType + " chanPos:" + chanPos
					+ " frequency:" + chanData.getFrequency() + " state:"
					+ chanData.isState() + " time:" + chanData.getTime());
			}
			preference.putInt(dataType + UPDATE_POSITION, 0);
		}

		// On first load, all stored entries are read. Afterwards only the entry at the new count
		// is appended, which assumes one entry was added since the last load. If fewer are stored
		// than loaded, data is left unchanged.
		if (preLength > length) {
			if (length == 0) {
				for (int i = 1; i <= preLength; i++) {
					data.add(new VoAssistSet(
							preference.getString(dataType + TIME + i),
							preference.getBoolean(dataType + STATE + i),
							preference.getInt(dataType + FREQUENCY + i)));
					Log.d(TAG, "tiem" + i + ":"
							+ preference.getString(dataType + TIME + i) + " state:"
							+ preference.getBoolean(dataType + STATE) 
							+ " frequency:"
							+ preference.getInt(dataType + FREQUENCY + i));
				}
			} else {
				data.add(new VoAssistSet(preference.getString(dataType + TIME
						+ preLength), preference.getBoolean(dataType + STATE
						+ preLength),
						preference.getInt(dataType + FREQUENCY + preLength)));
			}
			length = preLength;
		}
	}

}
