/*
 * Shows the latest touch records (group 0) and lid records (group 1) in an expandable list. With
 * safety mode on and BLE open, it connects and asks for the latest touch and lid numbers. Each
 * answer then requests a window of up to five records, and those answers fill data[0] and data[1].
 * initData renders only once both arrays exist, and saveData copies the records into
 * content-provider rows under a07 and a09 along with their counts. With BLE closed, getDbData
 * rebuilds both arrays from those rows using the saved counts.
 */
package com.welnovik.heydo.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.AdapterCupMonitor;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类用于获取示波监测，其中组0为触摸示波，组1为取杯示波
 */
public class ActivityCupMonitor extends HdBaseTitleActivity {
	
	protected static final String TAG = "ActivityCupMonitor";
	private ExpandableListView	listView;
	private AdapterCupMonitor	adapter;
	protected BleHelper helper;
	private BleHandler handler;
	/**
	 * Index 0 holds touch records and index 1 lid records. A null entry means that group's answer
	 * has not arrived yet, and initData uses this as its readiness check.
	 */
	private JSONArray[] data;
	private ContentResolver resolver;
	private CacheStore preference;
	private ViewDialogRegister dialog;
	private String model;
	private TextView noSupportTv;
	/**
	 * Set while a two-part request is outstanding, so the second answer is appended instead of
	 * replacing the first.
	 */
	boolean isSpecialLid = false;
	boolean isSpecialTouch = false;
	
	/** 当进入程序时调用该程序 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.act_cup_monitor);
		title = getString(R.string.actCupMonitor);
		
		super.onCreate(savedInstanceState);
		
		listView = (ExpandableListView) findViewById(R.id.listView);
		
        listView.setGroupIndicator(null); 
        
        // 每个组别的的Json数组,0为touch,1为lib
        data = new JSONArray[2];

        adapter = new AdapterCupMonitor(this, data);
		listView.setAdapter(adapter);
		
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the group click keeps the groups in the expansion state set by
				// initData.
				return true;
			}
		});
		
		listView.setVisibility(View.GONE);
		
		noSupportTv = (TextView) findViewById(R.id.noSupportTv);
		
		resolver = getContentResolver();
		
		preference = CacheStore.getInstance(this);

		dialog = new ViewDialogRegister(this, R.style.MyDialog);
		// Without the heighSafe flag nothing is loaded and only the prompt shows. With BLE on,
		// data arrives through the handler; otherwise the last saved records are read from the
		// provider and shown at once.
		if(!preference.getBoolean("heighSafe")){
			dialog.setDialogTitle("请在设置中打开安全模式").setChooseVisible(true).show();
		}else {
			showProgressDialog(false);
			if (preference.getBoolean("bleIsOpen")) {//蓝牙是打开的
				connectBlue();
			} else{
				model = preference.getString("hardModel");
				getDbData();
				initData();
			}
		}
		
	}
	/**
	 * 连接蓝牙
	 */
	private void connectBlue() {
		
		final BleConnector bind = new BleConnector();
		
		handler = new BleHandler() {
			
			@Override
			protected void answerHardVersion(BleUtil.HardwareVersion obj) {
				super.answerHardVersion(obj);
				model = obj.model;
				preference.putString("hardModel", model);
			}
			
			@Override
			protected void answerGetLatestLidState(BleUtil.LidState obj) {
				super.answerGetLatestLidState(obj);
				int number = 0;
				try {
					number = obj.getData().getInt("number");
					Log.d(TAG, "number lid:"+number);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Up to five lid records are requested around the latest number. For number 10 a
				// single request (6, 5) is made. For number 2 two requests are made, (0, 2) and
				// (8194, 3), five items together.
				if(number<4){
					isSpecialLid = true;
					helper.requestLidsState(0, number);
					helper.requestLidsState(8196-(5-number-1), 5-number);
				}else{
					helper.requestLidsState(number-4, 5);
				}
			}
			
			@Override
			protected void answerGetLidsState(BleUtil.LidsState obj) {
				super.answerGetLidsState(obj);
				// In the split case, the first answer to arrive creates data[1] and the second
				// appends its items and renders, so item order follows arrival order.
				if(isSpecialLid){
					try {
						if(data[1] != null){
							JSONArray temp = obj.getData().getJSONArray("items");
							for (int i = 0; i < temp.length(); i++) {
								data[1].put(temp.get(i));
							}
							Log.d(TAG, "special data Lids State:"+data[1]);
							isSpecialLid = false;
							initData();
						}else {
							data[1] = obj.getData().getJSONArray("items");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					try {
						data[1] = obj.getData().getJSONArray("items");
						initData();
						Log.d(TAG, "noumal data Lids State:"+data[1]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			protected void answerGetLatestTouchRecord(BleUtil.TouchRecord obj) {
				super.answerGetLatestTouchRecord(obj);
				int number = 0;
				try {
					number = obj.getData().getInt("number");
					Log.d(TAG, "touch number:"+number);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Uses the same windowing as for lids; e.g. number 1 gives requests (0, 1) and
				// (8193, 4).
				if(number<4){
					isSpecialTouch = true;
					helper.requestTouchsRecord(0, number);
					helper.requestTouchsRecord(8196-(5-number-1), 5-number);
				}else{
					helper.requestTouchsRecord(number-4, 5);
				}
				
			}
			
			@Override
			protected void answerGetTouchsRecord(BleUtil.TouchsRecord obj) {
				super.answerGetTouchsRecord(obj);
				if(isSpecialTouch){
					try {
						if(data[0] != null){
							JSONArray temp = obj.getData().getJSONArray("items");
							for (int i = 0; i < temp.length(); i++) {
								data[0].put(temp.get(i));
							}
							Log.d(TAG, "special data touchs State:"+data[0]);
							initData();
							isSpecialTouch = false;
						}else {
							data[0] = obj.getData().getJSONArray("items");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					try {
						data[0] = obj.getData().getJSONArray("items");
						Log.d(TAG, "noumal data touchs State:"+data[0]);
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			protected void answerMessageForDebug(String obj) {
				super.answerMessageForDebug(obj);
				Log.d(TAG, "接收到的消息："+obj);
			}
			protected void answerCommandForDebug(String obj) {
				super.answerCommandForDebug(obj);
				Log.d(TAG, "发送的命令："+obj);
			}
		};
		bind.connect(this, handler, new BleConnector.ConnectListener() {
			@Override
			public void onConnected() {
				Log.d(TAG, "onConnected");
				helper = bind.getBleHelper();
				model = preference.getString("hardModel");
				// A stored model of "0" triggers a hardware version read, whose answer stores the
				// model for the S1-T check in initData.
				if(model.equals("0")){
					helper.readHardwareVersion();//获取硬件版本
				}
				
				// Both groups are started together, and each answer chain ends in initData, which
				// renders only after both arrays exist.
				helper.requestLatestTouchRecord();//获取最新的触摸记录
				helper.requestGetLatestLidState();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start and does nothing until both groups are loaded.
		initData();
	}
	
	private void initData() {
		if( data[1] != null && data[0] != null){//说明此时两个都已经初始化完毕了，可以进行获取数据了
			dismissProgressDialog();
			if((data[1].length() == 0) && (data[0].length() == 0)){
				listView.setVisibility(View.GONE);
				dialog.setDialogTitle("暂无数据").setChooseVisible(true).show();
			}else{
				listView.setVisibility(View.VISIBLE);
				listView.setAdapter(adapter);
				listView.expandGroup(0);
				// The lid group is expanded only for model S1-T; other models get the
				// not-supported text instead.
				if("S1-T".equals(model)){//只有S1T才可以显示取杯示波
					listView.expandGroup(1);//展开第二组
				}else {
					noSupportTv.setVisibility(View.VISIBLE);
				}
				// Saving after each render lets the offline path in getDbData show the same
				// records.
				saveData();
			}
		}
	}
	
	private void saveData() {
		ContentValues values;
		
		// On first use, five placeholder rows are inserted into each of a09 and a07, so the
		// per-index updates below target existing rows.
		if( ! preference.getBoolean("libsTouchesInited") ){//将里面先装上占位的数据
			
			values = new ContentValues();
			values.put("record_mac", "0");
			values.put("record_num", 0);
			values.put("record_state", 0);
			values.put("record_ppm", 0);
			values.put("record_time", 0);
			
			for (int i = 0; i < 5; i++) {
				resolver.insert(Uri.parse("content://com.welnovik.heydo/a09"), values);
			}
			
			values = new ContentValues();
			values.put("record_type", 0);
			values.put("record_mac", "0");
			values.put("record_num", 0);
			values.put("record_ppm", 0);
			values.put("record_time", 0);
			
			for (int i = 0; i < 5; i++) {
				resolver.insert(Uri.parse("content://com.welnovik.heydo/a07"), values);
			}
			
			preference.putBoolean("libsTouchesInited", true);
		}
		
		JSONObject temp;
		String uriStr ;
		int length;
		
		uriStr = "content://com.welnovik.heydo/a07/";
		values = new ContentValues();
		// The saved count tells getDbData how many rows are valid. Item i updates the row URI
		// ending in i+1, e.g. the third touch record goes to .../a07/3; both keys in values are
		// overwritten on each pass.
		length = data[0].length();
		preference.putInt("savedTouches", length);
		for (int i = 0; i < length; i++) {
			temp = new JSONObject();
			try {
				temp = data[0].getJSONObject(i);
				values.put("record_time", temp.getString("time"));
				values.put("record_ppm", temp.getInt("ppm"));
				resolver.update(Uri.parse(uriStr+(i+1)), values, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		uriStr = "content://com.welnovik.heydo/a09/";
		values = new ContentValues();
		length = data[1].length();
		preference.putInt("savedLibs", length);
		for (int i = 0; i < length; i++) {
			temp = new JSONObject();
			try {
				temp = data[1].getJSONObject(i);
				values.put("record_time", temp.getString("time"));
				// Lid items store their type field in record_state.
				values.put("record_state", temp.getInt("type"));
				resolver.update(Uri.parse(uriStr+(i+1)), values, null, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Rebuilds both arrays from the provider, replacing any earlier data.
	 */
	private void getDbData() {
		Uri uri;
		Cursor c;
		JSONObject temp;
		int length;
		
		// 从数据库读取前先建好两组数组
		data[0] = new JSONArray();
		data[1] = new JSONArray();
		
		uri = Uri.parse("content://com.welnovik.heydo/a07");
		c = resolver.query(uri, null, null, null, null);
		length = preference.getInt("savedTouches");
		if (c.moveToFirst()) {
			// Reads at most savedTouches rows from the first one, stopping early if the cursor
			// runs out; e.g. savedTouches 3 with five placeholder rows yields three items.
			while (length-- > 0){
				temp = new JSONObject();
				try {
					temp.put("ppm", c.getInt(c.getColumnIndex("record_ppm")));
					temp.put("time", c.getString(c.getColumnIndex("record_time")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data[0].put(temp);
				if(!c.moveToNext()){
					break;
				}
			}
		}
		c.close();
		uri = Uri.parse("content://com.welnovik.heydo/a09");
		c = resolver.query(uri, null, null, null, null);
		// Lid rows map record_state back to type, mirroring saveData.
		length =  preference.getInt("savedLibs");
		if (c.moveToFirst()) {
			while (length-- > 0){
				temp = new JSONObject();
				try {
					temp.put("type", c.getInt(c.getColumnIndex("record_state")));
					temp.put("time", c.getString(c.getColumnIndex("record_time")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data[1].put(temp);
				if(!c.moveToNext()){
					break;
				}
			}
		}
		c.close();
	}
}
