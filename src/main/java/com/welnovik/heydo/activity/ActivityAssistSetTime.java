/*
 * Lets the user pick an hour and minute for a reminder, store it with a once-or-daily frequency in
 * CacheStore, and send it to the device over BLE. The intent's type chooses the key prefix and the
 * alarm code, and its position chooses which stored entry to edit. If position is -1, a new entry
 * is created. The Save button drives the flow: it reads the wheels into the shared calendar,
 * saveTime writes the keys, blueSetMsg sends the clock setting, and then the activity finishes.
 * The BLE helper arrives asynchronously through BleConnector; it is bound in onCreate and
 * onRestart and released in onStop.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewFrequencyDialog;
import com.welnovik.heydo.view.wheel.adapter.NumericWheelAdapter;
import com.welnovik.heydo.view.wheel.widget.OnWheelClickedListener;
import com.welnovik.heydo.view.wheel.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class ActivityAssistSetTime extends HdBaseTitleActivity {

	protected static final String	TAG	= "ActivityAssistSetTime";
	protected BleHelper	bleHelper;
	/**
	 * Shared by the load and save paths: onCreate copies a stored hour and minute into it to place
	 * the wheels, and the save click overwrites hour, minute and seconds from the wheels before
	 * formatting and converting it.
	 */
	Calendar			calendar	= Calendar.getInstance();
	/**
	 * HH:mm is both the stored format of the Time key and the parse format, so a saved 07:05 comes
	 * back as hour 7, minute 5.
	 */
	SimpleDateFormat	format		= new SimpleDateFormat("HH:mm");
	private Intent		intent;
	private int			type;
	private TextView	frequencyTv;
	ViewFrequencyDialog	dialog;
	private BleConnector	bluBind;
	TimeZone			timeZone = TimeZone.getDefault();
	private int position;
	private CacheStore preference;
	private String timeTipStr;
	private int alarmTypeInt;
	private BleHandler	handler;
	/** 当进入程序时调用该程序 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.dark_act_assist_set_time);
		title = getString(R.string.actAssistsetTimeEdit);

		// The layout and title are set before super.onCreate, and rightButton is only touched
		// after it.
		super.onCreate(savedInstanceState);

		rightButton.setText(R.string.actAssistsetTimeSave);// 重设标题栏的右按钮的文字
		ViewGroup.LayoutParams layoutParam = rightButton.getLayoutParams();// 重设标题栏的右按钮的大小
		layoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		layoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		rightButton.setLayoutParams(layoutParam);

		// 定义滚轮
		final WheelView hours = (WheelView) findViewById(R.id.hour);
		hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
		hours.setCyclic(true);

		final WheelView mins = (WheelView) findViewById(R.id.mins);
		mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
		mins.setCyclic(true);

		// Tapping an item scrolls its wheel to that item with animation, in addition to dragging.
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hours.addClickingListener(click);
		mins.addClickingListener(click);

		intent = getIntent();
		
		// type picks the CacheStore key prefix and the alarm code sent to the device, and the two
		// differ: slimming (1) sends code 3 and pills (2) sends code 2. Any other value leaves
		// timeTipStr unset and the code at 0.
		type = intent.getIntExtra("type", 0);
		switch (type) {
		case 0:// 普通提醒
			timeTipStr = "normalTip";
			alarmTypeInt = 0;
			break;
		case 1:// 瘦身提醒
			timeTipStr = "slimmingTip";
			alarmTypeInt = 3;
			break;
		case 2:// 吃药
			timeTipStr = "takePillsTip";
			alarmTypeInt = 2;
			break;
		default:
			break;
		}

		// 显示提醒频率的文本
		frequencyTv = (TextView) findViewById(R.id.frequencyTv);
		// 提醒频率对话框
		dialog = new ViewFrequencyDialog(this, R.style.MyDialog);
		View frequency = findViewById(R.id.frequencyRl);
		frequency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();
			}
		});

		preference = CacheStore.getInstance(this);

		// With -1 the wheels start at the current time held in calendar and saveTime allocates a
		// new index; otherwise the stored entry is loaded, e.g. key takePillsTipTime3 for type 2
		// and position 3.
		position = intent.getIntExtra("position", -1);
		Log.d(TAG, "position:"+position);
		if (position != -1) {
			try {
				// 首先初始化频率
				if (preference.getInt(timeTipStr+"Frequency"+position) == 0) {
					frequencyTv.setText("一次");
				}else{
					frequencyTv.setText(getResources().getString(R.string.diaFrequencyDay));
				}
				// 然后初始化时间
				Calendar calendarTemp = Calendar.getInstance();
				// Only hour and minute are copied from the parsed value; if parsing fails, the
				// wheels keep the current time.
				calendarTemp.setTime(format.parse(preference.getString(timeTipStr+"Time"+position)));
				calendar.set(Calendar.HOUR_OF_DAY, calendarTemp.get(Calendar.HOUR_OF_DAY));
				calendar.set(Calendar.MINUTE, calendarTemp.get(Calendar.MINUTE));
				calendar.set(calendar.SECOND,0);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		mins.setCurrentItem(calendar.get(Calendar.MINUTE));

		handler = new BleHandler(){
			protected void answerMessageForDebug(String obj) {
				super.answerMessageForDebug(obj);
				Log.d(TAG, "接收到的消息："+obj);
			}
			protected void answerCommandForDebug(String obj) {
				super.answerCommandForDebug(obj);
				Log.d(TAG, "发送的命令："+obj);
			}
			
			protected void answerSetAlarm(BleUtil.BleMessage obj) {
				super.answerSetAlarm(obj);
				Log.d(TAG, "answerSetAlarm");
			};
		};
		
		// 绑定Ble服务
		bindBle();

		// 保存
		Button tvSave = rightButton;
		
		tvSave.setOnClickListener(new View.OnClickListener() {
			String timeResult ;
			int time;
			private int timeFrequency;
			@Override
			public void onClick(View v) {
				// 首先判断周期为多少
				
				if(frequencyTv.getText().toString().equals(getResources().getString(R.string.diaFrequencyDay))){//每天
					timeFrequency = 1;
				}else{//一次
					timeFrequency = 0;
				}
				// 计算提醒时间
				calendar.set(Calendar.HOUR_OF_DAY, hours.getCurrentItem());
				calendar.set(Calendar.MINUTE, mins.getCurrentItem());
				calendar.set(calendar.SECOND,0);
				timeResult = format.format(calendar.getTime());//时间变量
				// Epoch seconds shifted by the zone's raw offset, which ignores daylight saving;
				// e.g. a +08:00 zone adds 28800. The sum is cast to int.
				time = (int) ((calendar.getTimeInMillis()/1000)+(timeZone.getRawOffset()/1000));// 转成秒
				
				Log.d(TAG, "calendar:"+calendar.getTimeInMillis()/1000+"timeZone:"+timeZone.getRawOffset()/1000+"time:"+(calendar.getTimeInMillis()/1000+timeZone.getRawOffset()/1000));
				
				// saveTime must run before blueSetMsg: for a new entry it assigns position and
				// sets its State to true, and blueSetMsg then reads both as the slot index and the
				// switch flag.
				saveTime(timeTipStr);
				
				blueSetMsg(alarmTypeInt);//0正常提醒 3减肥计划 2吃药 
				
				finish();
			}
			/**
			 *  设置蓝牙的事件
			 *  @param type 提醒类型
			 */
			private void blueSetMsg(int type) {
				
				// bleHelper is set only once BleConnector reports the connection and is cleared in
				// onStop. A save before then only shows a toast, though the preferences are
				// already written.
				if (bleHelper != null) {
					int switcher;
					if(preference.getBoolean(timeTipStr+"State"+position)){
						switcher = 1;
					}else{
						switcher = 0;
					}
					// Only the slimming reminder sends the stored oneDrinkValue as the last
					// argument; the others send 0.
					if(ActivityAssistSetTime.this.type != 1){//不是瘦身提醒
						bleHelper.sendClockSetting(position, 1, timeFrequency, switcher, type, time, 0);
					}else{//瘦身提醒,附带单次饮水量
						bleHelper.sendClockSetting(position, 1, timeFrequency, switcher, type, time, preference.getInt("oneDrinkValue"));
					}
					
				}else{
					Toast.makeText(getApplicationContext(), "获取蓝牙服务对象失败", 1).show();
				}
			}
			/**
			 * 点击保存后存储内容
			 * @param timeStr 存储的类型
			 */
			private void saveTime(String timeStr) {
				if(position != -1){//说明是要存储原来的值
					// Editing keeps the existing index and records it under updatePosition.
					preference.putInt(timeStr+"updatePosition", position);
				}else {
					// A new entry takes the index after the stored Length; e.g. Length 2 gives
					// position 3, Length becomes 3 and the entry starts switched on.
					position = preference.getInt(timeStr+"Length");
					position ++;
					preference.putInt(timeStr+"Length", position);
					preference.putBoolean(timeStr+"State"+position, true);
				}
				preference.putString(timeStr+"Time"+position, timeResult);
				preference.putInt(timeStr+"Frequency"+position, timeFrequency);
			}

		});
	}
	/**
	 * The connection is asynchronous, so bleHelper stays null until onConnected runs.
	 */
	private void bindBle() {
		bluBind = new BleConnector();
		bluBind.connect(this, handler,
				new BleConnector.ConnectListener() {
					public void onConnected() {
						Log.i(TAG, "onlyBindBluetooth is called");
						bleHelper = bluBind.getBleHelper();
					};
				});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		bindBle();
	}
	/**
	 * Unbinding here and rebinding in onRestart keeps the service bound only while the screen is
	 * visible.
	 */
	@Override
	protected void onStop() {
		bluBind.unbind(this);
		bleHelper = null;
		super.onStop();
	}
}
