/*
 * Shows and edits one kind of reminder timer, picked by the "type" extra (0, 1 or 2), stored in
 * table a08 when the cached "device_type" is 0 and in a09 otherwise. onCreate reads the kind and
 * its on/off switch from CacheStore, and onStart binds Bluetooth through BleConnector when
 * MainActivity.blueConnected is set, then loads the matching rows into AssistSetAdapter. onStop
 * unbinds. Flipping the switch writes the new state to the table and pushes it to the device, and
 * the add button picks a free clock number and opens ActivityAssistSetTime. Every Bluetooth send
 * is skipped while bleHelper is null, that is, before onConnected runs or after onStop.
 */
package com.welnovik.heydo.activity.assist;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;
import com.welnovik.heydo.adapter.AssistSetAdapter;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.NumberSeekBar;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ActivityAssistSet extends HdBaseTitleActivity {

	private AssistSetAdapter adapter;
	@BindView(R.id.lvTime)
	ListView lvTime;
	@BindView(R.id.timerIv)
	ImageView timerIv;
	@BindView(R.id.timerTv)
	TextView timerTv;
	@BindView(R.id.timerTvTip)
	TextView timerTvTip;

	Button addButton;
	int type;
	private boolean active = false;
	private ViewDialogRegister dialog;

	private static final String TAG = "ActivityAssistSet";

	private int index=0;
    /**
     * Master switch for this kind of timer, read from a per-kind preference that defaults to true.
     * Adding a timer is refused while it is false.
     */
    private boolean tipEnabled;
	@BindView(R.id.waterValue)
	NumberSeekBar waterValue;
	private CacheStore prefs;
	/**
	 * The three fields below are shared by every parseTimeToSeconds call. timeCalendar is never
	 * reset to now, so its date and milliseconds stay those from when the activity was created.
	 */
	private Calendar timeCalendar = Calendar.getInstance();
	private Calendar parsedCalendar = Calendar.getInstance();
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private TimeZone timeZone = TimeZone.getDefault();
	protected BleHelper bleHelper;
	private BleConnector bleConnector;
	/**
	 * Answers to timer requests are only logged here, by data length.
	 */
	private BleCallback bleTimerCallback=new BleCallback() {
		@Override
		protected void answerBleTimerWithTime(BleProtocol.Answer answer) {
			Log.d("ActivityAssistSetTime", "answerBleTimerWithTime = " + answer.getData().length);
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set and ButterKnife binds the fields before super.onCreate, so the
		// annotated views are already filled when the base class's onCreate runs.
		setContentView(R.layout.dark_act_assit_set);
		ButterKnife.bind(this);
		super.onCreate(savedInstanceState);
		setSwipeEnabled(true);
		dialog = new ViewDialogRegister(this, R.style.MyDialog);
		prefs = CacheStore.getInstance(this);

		// With no extra, the screen behaves as kind 0.
		type = getIntent().getIntExtra("type", 0);
		initViews();
		setListeners();

	}

	private void initViews() {
		// For any kind other than 0 to 2, tipEnabled keeps its field default of false.
		switch (type) {
		case 0:
			tipEnabled = prefs.getBooleanOrDefault("normalTipState", true);
			break;
		case 1:
			tipEnabled = prefs.getBooleanOrDefault("slimmingTipState", true);
			break;
		case 2:
			tipEnabled = prefs.getBooleanOrDefault("takePillsTipState", true);
			break;
		default:
			break;
		}
		Log.i(TAG, "BoTimer = " + tipEnabled);
		adapter = new AssistSetAdapter(this, type);
		lvTime.setAdapter(adapter);
		// The title bar's right button becomes the "add" button
		ViewGroup.LayoutParams params = rightButton.getLayoutParams();
		// The button width is 25 dp turned into pixels, for example 50 px at density 2.0.
		float density = getResources().getDisplayMetrics().density;
		params.width = (int) (25 * density);
		rightButton.setLayoutParams(params);
		addButton = rightButton;
		addButton.setBackgroundResource(R.mipmap.alarm_btn_add_n);
		// The drink amount row is shown only for the slimming kind on device type 0.
		if (type == 1&&prefs.getInt("device_type")==0) {
			initWaterValue();
		}
		timerTv.setText(getString(R.string.actAssistTimer));
		timerTvTip.setVisibility(View.GONE);
	}

	private void setListeners() {
		// The flag is flipped before syncAssistData so the sync sends the new state, and it is
		// saved to the per-kind preference afterwards.
		timerIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (tipEnabled) {
					tipEnabled = false;
					timerIv.setImageResource(R.drawable.dark_switch_off_3x);
				} else {
					tipEnabled = true;
					timerIv.setImageResource(R.drawable.dark_switch_on_3x);
				}
				syncAssistData();

				switch (type) {
				case 0:
					prefs.putBoolean("normalTipState", tipEnabled);
					break;
				case 1:
					prefs.putBoolean("slimmingTipState", tipEnabled);
					break;
				case 2:
					prefs.putBoolean("takePillsTipState", tipEnabled);
					break;
				default:
					break;
				}
			}
		});

		addButton.setOnClickListener(new OnClickListener() {
			// One Intent is reused across clicks. Each click overwrites its class and all three
			// extras before starting the activity.
			private Intent intent = new Intent();

			@Override
			public void onClick(View v) {

				if (tipEnabled) {
					int clockNo = findFreeClockNo();
					Log.i("ActivityAssistSetTime", "clockNo = " + clockNo);
					// Both branches run the same steps and differ only in the dialog text shown
					// when findFreeClockNo returns 0 because no slot is free.
					if (prefs.getInt("device_type")==0){
						if (clockNo == 0) {
							dialog.setDialogTitle(getString(R.string.diaOutTimeS1))
									.setChooseVisible(true)
									.show();
						} else {
							intent.setClass(ActivityAssistSet.this, ActivityAssistSetTime.class);
							intent.putExtra("type", type);
							intent.putExtra("clockNo", clockNo);
							intent.putExtra("edit",false);
							startActivity(intent);
						}
					}else{
						if (clockNo == 0) {
							dialog.setDialogTitle(getString(R.string.diaOutTime))
									.setChooseVisible(true)
									.show();
						} else {
							intent.setClass(ActivityAssistSet.this, ActivityAssistSetTime.class);
							intent.putExtra("type", type);
							intent.putExtra("clockNo", clockNo);
							intent.putExtra("edit",false);
							startActivity(intent);
						}
					}

				} else {
                    dialog.setDialogTitle(getString(R.string.timer_open_tip))
                            .setChooseVisible(true)
                            .show();
				}
			}
		});
	}

	/**
	 * Applies the switch state to every listed timer and reloads the list.
	 */
	private void syncAssistData() {
		// Device type 0 sends each row to the device, then updates a08 once. Other devices update
		// a09 for each row, then call syncAlarms. Both then reload the list.
		List<HashMap<String, String>> datas = adapter.getData();
		if (datas != null && datas.size() > 0) {
			// Declared outside the loop so that, after it, they hold the timer type and state of
			// the last row that parsed. This local type hides the field of the same name.
			int type = -1, state = 0;
			for (int i = 0; i < datas.size(); i++) {
				HashMap<String, String> dataItem = datas.get(i);
				try {

					if (prefs.getInt("device_type")==0) {
						int clockNo = Integer.parseInt(dataItem.get("a0801"));
						state = tipEnabled ? 1 : 0;
						int hour = Integer.parseInt(dataItem.get("a0805"));
						type = Integer.parseInt(dataItem.get("a0802"));
						int n1=0;
						// Only type 3 timers carry an extra value, the saved drink amount. Others send 0.
						if (type==3) {
							n1=prefs.getInt("oneDrinkValue");
						}
						int minute = Integer.parseInt(dataItem.get("a0803"));
						if (bleHelper != null) {
							bleHelper.sendClockSetting(clockNo, 1, hour, state, type, minute, n1);
						}
					}else{
						type = Integer.parseInt(dataItem.get("a0904"));
						state = tipEnabled ? 1 : 0;
						ContentValues values = new ContentValues();
						values.put("a0902", state);
						// Rows were loaded by a0904, so every item usually names the same type and
						// this update repeats on the same rows.
						DatabaseManager.getInstance(this).update("a09", values, "a0904=" + type, null);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (prefs.getInt("device_type")==0) {
				// type is still -1 only when no row parsed, and then nothing is written or
				// reloaded.
				if (type != -1) {
					ContentValues values = new ContentValues();
					values.put("a0804", state);
					DatabaseManager.getInstance(this).update("a08", values, "a0802=" + type, null);
					loadDataByType(type);
				}
			} else {
				if (bleHelper != null) {
					// Runs after the table updates in the loop above.
					bleHelper.syncAlarms(this,prefs.getInt("device_type"));
				}
				loadDataByType(type);
			}
		}

	}

	/**
	 * Returns the lowest clock number not yet stored, or 0 when all slots are used.
	 */
	private int findFreeClockNo() {

		// With device type 0 there are slots 1 to 5 and table a08; otherwise slots 1 to 15 and
		// table a09. A return of 0 means no free slot, and the add button then shows a dialog.
		int clockNo=0;
		if (prefs.getInt("device_type")==0) {
			List<HashMap<String, String>> datas = DatabaseManager.getInstance(this).query("a08", new String[]{"a0801"}, null, null, null);
			// Exactly five stored rows counts as full.
			if (datas.size() == 5) {
				return 0;
			}
			List<Integer> clocks = new ArrayList<>();
			clocks.add(1);
			clocks.add(2);
			clocks.add(3);
			clocks.add(4);
			clocks.add(5);
			// Each stored number is removed from the candidate list. For stored 1, 2 and 4 the
			// list goes from [1,2,3,4,5] to [2,3,4,5], then [3,4,5], then [3,5], and the method
			// returns 3.
			for (int i = 0; i < datas.size(); i++) {
				HashMap<String, String> dataItem = datas.get(i);
				try {
					int no = Integer.parseInt(dataItem.get("a0801"));
					for (int j = 0; j < 5; j++) {
						if (clocks.get(j) == no) {
							clocks.remove(j);
							break;
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			if (clocks.size() > 0) {
				clockNo=clocks.get(0);
			}
		}else {
			List<HashMap<String, String>> datas = DatabaseManager.getInstance(this).query("a09", new String[]{"a0901"}, null, null, null);
			// Exactly fifteen rows counts as full and leaves clockNo at 0.
			if (datas.size() != 15) {
				List<Integer> clocks = new ArrayList<>();
				clocks.add(1);
				clocks.add(2);
				clocks.add(3);
				clocks.add(4);
				clocks.add(5);
				clocks.add(6);
				clocks.add(7);
				clocks.add(8);
				clocks.add(9);
				clocks.add(10);
				clocks.add(11);
				clocks.add(12);
				clocks.add(13);
				clocks.add(14);
				clocks.add(15);
				for (int i = 0; i < datas.size(); i++) {
					HashMap<String, String> dataItem = datas.get(i);
					try {
						int no = Integer.parseInt(dataItem.get("a0901"));
						for (int j = 0; j < 15; j++) {
							if (clocks.size()>0&&clocks.get(j) == no) {
								clocks.remove(j);
								break;
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
				// The list keeps ascending order, so its head is the lowest free number.
				if (clocks.size() > 0) {
					clockNo=clocks.get(0);
				}
			}
		}

		return clockNo;
	}

	/**
	 * Converts an HH:mm time to epoch seconds of today at that time,
	 * shifted by the default time zone's raw offset.
	 * 
	 * @param s time in HH:mm format
	 * @return the time in seconds
	 */
	protected int parseTimeToSeconds(String s) {
		// If parsing fails, timeCalendar keeps its earlier fields and the result repeats the last
		// successful value.
		try {
			parsedCalendar.setTime(timeFormat.parse(s));
			timeCalendar.set(Calendar.HOUR_OF_DAY, parsedCalendar.get(Calendar.HOUR_OF_DAY));
			timeCalendar.set(Calendar.MINUTE, parsedCalendar.get(Calendar.MINUTE));
			timeCalendar.set(Calendar.SECOND, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Adds the zone's raw offset only, without daylight saving. For "07:30" in a UTC+8 zone,
		// 28800 seconds are added to the epoch seconds of 07:30:00 on timeCalendar's date.
		return (int) ((timeCalendar.getTimeInMillis() + timeZone.getRawOffset()) / 1000);
	}



	private void initWaterValue() {
		findViewById(R.id.RLDtinkValue).setVisibility(View.VISIBLE);
		waterValue.setTextSize(35);
		waterValue.setTextColor(Color.WHITE);
		int unit=prefs.getInt("unit_weight_choose");
		// Unit setting 0 shows ml and any other value shows oz. Only the label changes; the
		// progress value is stored as it is.
		if (unit == 0) {
			waterValue.setAddWaterUnit("ml");
		} else {
			waterValue.setAddWaterUnit("oz");
		}
		waterValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                // The amount is saved even with no Bluetooth link, so the next sync from
                // syncAssistData picks it up. It is saved only when a drag ends, not on each
                // progress change.
                prefs.putInt("oneDrinkValue", seekBar.getProgress());
               if (bleHelper!=null){
                   List<HashMap<String, String>> datas = adapter.getData();
                   for (int i = 0; i < datas.size(); i++) {
                       HashMap<String, String> dataItem = datas.get(i);
                       try {

                           // Reads a08 keys, which fits because this seek bar is only set up on
                           // device type 0. Each row is resent with its own stored state and the
                           // new amount.
                           int index = Integer.parseInt(dataItem.get("a0801"));
                           int state = Integer.parseInt(dataItem.get("a0804"));
                           int hour = Integer.parseInt(dataItem.get("a0805"));
                           int type = Integer.parseInt(dataItem.get("a0802"));
                           int n1 = prefs.getInt("oneDrinkValue");
                           int minute = Integer.parseInt(dataItem.get("a0803"));

                           bleHelper.sendClockSetting(index, 1, hour, state, type, minute, n1);
                       } catch (NumberFormatException e) {
                           e.printStackTrace();
                       }
                   }
               }

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});
		Log.d(TAG, "result:" + prefs.getInt("oneDrinkValue"));
		// Setting progress from code only reaches onProgressChanged, which is empty, so restoring
		// the saved value sends nothing to the device.
		waterValue.setProgress(prefs.getInt("oneDrinkValue"));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");

		// Runs on every start. A new connector replaces the field, which is how stale callbacks
		// are later told apart.
		if (MainActivity.blueConnected) {
			final BleConnector connector = new BleConnector();
			bleConnector = connector;
			connector.connect(this,bleTimerCallback, new BleConnector.ConnectListener() {
				@Override
				public void onConnected() {
					Log.i(TAG, "onlyBindBluetooth is called");
					// A late callback from a connector that onStop has cleared or replaced, or
					// from a destroyed activity, is ignored, so it cannot store a helper after
					// unbinding.
					if (ActivityAssistSet.this.isActivityDestroyed() || bleConnector != connector) {
						return;
					}
					bleHelper = connector.getBleHelper();
					adapter.setBleHelper( bleHelper);
				}
			});
		}
		// The switch image is set here rather than in initViews so it matches tipEnabled each time
		// the screen comes back.
		if (tipEnabled) {
			timerIv.setImageResource(R.drawable.dark_switch_on_3x);
		} else {
			timerIv.setImageResource(R.drawable.dark_switch_off_3x);
		}

		// The stored timer type differs per device type
		if (prefs.getInt("device_type")==0) {
					switch (type) {
			case 0:
				titleView.setText(getString(R.string.actAssistNormalTip));
				loadDataByType(0);
				break;
			case 1:
				titleView.setText(getString(R.string.actAssistSlimmingTip));
				loadDataByType(3);
				break;
			case 2:
				titleView.setText(getString(R.string.actAssistTakePillsTip));
				loadDataByType(2);
				break;
			default:
				break;
		}
		}else {
			switch (type) {
				case 0:
					titleView.setText(getString(R.string.actAssistNormalTip));
					loadDataByType(4);
					break;
				case 1:
					titleView.setText(getString(R.string.actAssistSlimmingTip));
					loadDataByType(6);
					break;
				case 2:
					titleView.setText(getString(R.string.actAssistTakePillsTip));
					loadDataByType(5);
					break;
				default:
					break;
			}
		}
	}

	private void loadDataByType(int i) {
		Log.i("ActivityAssistSetTime", "getData type = " + i);
		List<HashMap<String, String>> list ;
		if (prefs.getInt("device_type")==0) {
			// Loads full rows whose type column equals i; the table depends on device type as
			// elsewhere in this class.
			list = DatabaseManager.getInstance(this).query("a08", null, "a0802=" + i, null, null);
		}else{
			list = DatabaseManager.getInstance(this).query("a09", null, "a0904=" + i, null, null);
		}
				Log.i("ActivityAssistSetTime", "getData datas = " + list.toString());
		Log.i("ActivityAssistSetTime", "getData datas.size() = " + list.size());
		adapter.setData(list);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Unbinding is tied to the bind call, whether or not onConnected has run yet.
		if (bleConnector != null) {
			bleConnector.unbind(this);
			bleConnector = null;
		}
		// Clearing the helper makes the switch and seek bar skip device sends until the next
		// onConnected.
		bleHelper = null;
	}
}
