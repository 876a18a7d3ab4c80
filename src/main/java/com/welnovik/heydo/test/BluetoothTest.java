/*
 * A test screen for the Bluetooth link: it starts the BleHelper service, binds to it through a
 * BleConnector and hands over bleHandler to receive replies. Once the handler reports ready,
 * answerReady loads the command table for the cached device type and asks for the hardware
 * version. The other callbacks log their payloads, answerHardVersion and answerSeriousNum also
 * write into resultTv, and connectBlu lets a button start a device connection.
 */
package com.welnovik.heydo.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleConstant;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class BluetoothTest extends Activity {
	protected static final String TAG = "BluetoothTest";
	protected int result;
	private TextView resultTv;
	private BleConnector bluBind;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate is called!");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		// Starting the service before binding means the unbind in onDestroy does not by itself
		// stop it, as Android keeps a started service alive until it is stopped.
		Intent intent = new Intent(this, BleHelper.class);
		
		startService(intent);
		resultTv = (TextView) findViewById(R.id.resultTv);

		bluBind = new BleConnector();
		bluBind.connect(this, bleHandler);
	}
	/**
	 * Click handler wired from the layout; it does nothing while the connector has no helper, and
	 * otherwise logs whatever connectDevice returns.
	 */
	public void connectBlu(View v){
		if (bluBind.getBleHelper() != null) {
			Log.d(TAG, "connect result:" + bluBind.getBleHelper().connectDevice());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate so the activity does not leak the service
		// connection.
		bluBind.unbind(this);
	}
	/**
	 * Initialised as an instance field, so it already exists when onCreate passes it to connect;
	 * as an anonymous inner class it reaches this activity's bluBind and resultTv.
	 */
	BleHandler bleHandler = new BleHandler() {
		int time;
		TimeZone timeZone = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance();

		@Override
		protected void answerReady(boolean re) {
			Log.i(TAG, "ready state = " + re);
			// If the connector holds no helper yet, only the ready state is logged and neither the
			// command table nor the version request follows.
			if (bluBind.getBleHelper() != null) {
				Log.d(TAG, "answerReady is called!");
				// the command table of the bound cup's type, as the main screen loads it on link-up
				BleConstant.initCommandTable(CacheStore.getInstance(BluetoothTest.this).getInt("device_type"));
				bluBind.getBleHelper().readHardwareVersion();
			}
		}
		private void testSetAlarm() {
			calendar.set(Calendar.HOUR_OF_DAY, 16);
			calendar.set(Calendar.MINUTE, 27);
			
			// Builds a seconds value for 16:27 today as epoch seconds plus the zone's raw offset
			// in seconds, so with a raw offset of +8 h (28800000 ms) 28800 is added; getRawOffset
			// ignores daylight saving, and both divisions truncate.
			Log.d(TAG, "time 1:" + (calendar.getTimeInMillis()/1000 + timeZone.getRawOffset()/1000));
			time = (int) (calendar.getTimeInMillis()/1000 + timeZone.getRawOffset()/1000);
			Log.d(TAG, "time 2:" + time);
			bluBind.getBleHelper().sendClockSetting(1, 1, 0, 1, 1, time, 0);
		}
		@Override
		protected void answerMessageForDebug(String arg0) {
			super.answerMessageForDebug(arg0);
			Log.d(TAG, "接收到的消息：" + arg0);
		}
		@Override
		protected void answerCommandForDebug(String arg0) {
			super.answerCommandForDebug(arg0);
			Log.d(TAG, "发送的命令：" + arg0);
		}
		@Override
		protected void answerSetAlarm(BleUtil.BleMessage message) {
			super.answerSetAlarm(message);
			Log.d(TAG, "message：" + message);
		}
		@Override
		protected void answerGetLatestLidState(BleUtil.LidState msg) {
			super.answerGetLatestLidState(msg);
			Log.d(TAG, "answerGetLatestLidState msg:"+msg.getData());
		}
		@Override
		protected void answerGetLidsState(BleUtil.LidsState msg) {
			super.answerGetLidsState(msg);
			Log.d(TAG,"LidsState:"+ msg.getData());
			try {
				// The payload must carry an "items" array; if it is missing or malformed the
				// JSONException is printed and no record is logged.
				JSONArray array = msg.getData().getJSONArray("items");
				for(int i =0;i<array.length();i++){
					Log.d(TAG,"饮水记录"+i+":"+array.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void answerGetLatestTouchRecord(BleUtil.TouchRecord msg) {
			super.answerGetLatestTouchRecord(msg);
			Log.d(TAG, "杯子最新触摸记录："+msg.getData());
		}
		@Override
		protected void answerGetTouchsRecord(BleUtil.TouchsRecord msg) {
			super.answerGetTouchsRecord(msg);
			Log.d(TAG, "TouchsRecord:"+msg.getData());
			try {
				JSONArray array = msg.getData().getJSONArray("items");
				for(int i =0;i<array.length();i++){
					Log.d(TAG,"触摸记录"+i+":"+array.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void answerSetNoDisturbing(BleUtil.BleMessage msg) {
			super.answerSetNoDisturbing(msg);
			Log.d(TAG,"answerSetNoDisturbing:"+msg.data);
		}
		@Override
		protected void answerLightScreen(BleUtil.BleMessage msg) {
			super.answerLightScreen(msg);
			Log.d(TAG,"answerLightScreen msg:"+msg.data);
		}
		@Override
		protected void answerExitinguishScreen(BleUtil.BleMessage msg) {
			super.answerExitinguishScreen(msg);
			Log.d(TAG,"answerExitinguishScreen msg:"+msg.data.toString());
		}
		@Override
		protected void answerReset(BleUtil.BleMessage msg) {
			super.answerReset(msg);
			Log.d(TAG,"answerReset msg:"+msg);
		}
		@Override
		protected void answerAdjustWeight(BleUtil.BleMessage msg) {
			super.answerAdjustWeight(msg);
			Log.d(TAG,"answerAdjustWeight msg:"+msg);
		}
		@Override
		protected void answerSeriousNum(BleUtil.BleMessage msg) {
			super.answerSeriousNum(msg);
			// Takes the first 16 bytes of the reply and decodes them with the platform default
			// charset; msg.data shorter than 16 bytes makes arraycopy throw
			// IndexOutOfBoundsException.
			byte [] temp = new byte[16];
			System.arraycopy(msg.data, 0, temp, 0, 16);
			String serious = new String(temp);
			Log.d(TAG, "serious:"+serious);
			resultTv.setText(serious);
		}
		@Override
		protected void answerHardVersion(BleUtil.HardwareVersion version) {
			super.answerHardVersion(version);
			Log.d(TAG, "hardVersion:"+version.hdVersion+" model"+version.model);
			resultTv.setText(version.hdVersion+" model:"+version.model);
		}
	};
}
