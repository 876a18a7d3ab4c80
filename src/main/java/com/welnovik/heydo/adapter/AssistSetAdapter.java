/*
 * Lists reminder clocks held as string maps, showing each clock's time and an on/off switch, and
 * pushes switch changes to the device and the local database. The device_type value in CacheStore
 * picks the keys: type 0 uses the a08 fields, any other type the a09 fields. setData supplies the
 * rows, and setBleHelper must be called before toggles take effect. A tap on the switch goes
 * through toggleSwitch to updateSetting; a tap on the row opens ActivityAssistSetTime through
 * editTime.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.assist.ActivityAssistSetTime;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.vo.VoAssistSet;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AssistSetAdapter extends BaseAdapter {

	public static final String TAG = "AdapterAssistSet";

	private BleHelper bleHelper;

	/**
	 * Reminder kind given at construction: 0, 1 and 2 select the tip that toggleSwitch sends, and
	 * the value is also passed to the time editor as the type extra.
	 */
	private int mode;
	List<VoAssistSet> items;
	List<HashMap<String, String>> records;
	private CacheStore settings;
	LayoutInflater inflater;
	Activity activity;

	public AssistSetAdapter(Activity activity, ArrayList<VoAssistSet> itemsList, int type) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		this.items = itemsList;
		settings = CacheStore.getInstance(activity);
		mode = type;
	}

	public AssistSetAdapter(Activity activity,int type) {
		super();
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		settings = CacheStore.getInstance(activity);
		mode = type;
	}
	
	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records != null ? records.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView != null)
			holder = (ItemHolder) convertView.getTag();
		else {
			convertView = inflater.inflate(R.layout.dark_assist_set_item, null);
			holder = new ItemHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.TvTime);
			holder.switchLayout = (LinearLayout) convertView.findViewById(R.id.llEdit);
			holder.switchView = (ImageView) convertView.findViewById(R.id.IvSwitch);
			convertView.setTag(holder);
		}
		// Listeners are recreated on every bind, so a recycled row always acts on its current
		// position.
		holder.switchView.setOnClickListener(new AssistClickListener(position,
				1));

		holder.switchLayout.setOnClickListener(new AssistClickListener(position, 2,holder.timeView));

		holder.switchLayout.setTag(position);
		String time;
		String isOpen;
		boolean status;
		if(settings.getInt("device_type") == 0)
		{
			time = records.get(position).get("a0803");
			isOpen = records.get(position).get("a0804");
		}
		else
		{
			time = records.get(position).get("a0912");
			isOpen = records.get(position).get("a0902");
		}
		String timeTmp = "";
		try {
			// The stored value is treated as seconds. Multiplying by 1000 and subtracting the
			// default zone's raw offset gives a Date whose wall-clock time in that zone equals the
			// stored time. For 3600 in a UTC+8 zone, 3,600,000 minus 28,800,000 gives -25,200,000
			// ms, which reads 01:00 locally. A missing or non-numeric value throws
			// NumberFormatException and leaves the text empty.
			timeTmp = CommonUtils.formatHourMinute(activity, new Date(Long.parseLong(time) * 1000 - TimeZone.getDefault().getRawOffset()));
		} catch (NumberFormatException e) {

		}
		holder.timeView.setText(timeTmp);
		// Only the exact string 1 counts as on; null or any other value shows the off image.
		status = isOpen != null && isOpen.equals("1");
		if(status){
			holder.switchView.setImageResource(R.drawable.dark_switch_on_3x);
		}else{
			holder.switchView.setImageResource(R.drawable.dark_switch_off_3x);
		}
		return convertView;
	}

	protected void toggleSwitch(int position) {
		Log.i(TAG, position + "");
		String isOpen;
		if(settings.getInt("device_type") == 0)
		{
			isOpen = records.get(position).get("a0804");
		}else{
			isOpen = records.get(position).get("a0902");
		}
		int isopen = 0;
		// The flag is flipped in the in-memory map before anything is sent, so the map keeps the
		// new value even when bleHelper is null and nothing is sent or saved.
		boolean status = isOpen != null && isOpen.equals("1");
		if (status) {
			if(settings.getInt("device_type") == 0)
			{
				records.get(position).put("a0804", "0");
			}else{
				records.get(position).put("a0902", "0");
			}
			isopen = 0;
		} else {
			if(settings.getInt("device_type") == 0)
			{
				records.get(position).put("a0804", "1");
			}else{
				records.get(position).put("a0902", "1");
			}
			isopen = 1;
		}
		// Modes other than 0, 1 and 2 change only the map, with no send, save or refresh.
		switch (mode) {
		case 0:
			updateSetting(position, "normalTip",
					0, isopen);
			break;
		case 1:
			updateSetting(position,
					"slimmingTip", 3, isopen);
			break;
		case 2:
			updateSetting(position,
					"takePillsTip", 2, isopen);
			break;
		}
	}

	/**
	 * The mode parameter here is the device-side tip code chosen by toggleSwitch, while this.mode
	 * is the adapter's reminder kind.
	 */
	private void updateSetting(int position, String tag, int mode, int isopen) {
		HashMap<String, String> map = records.get(position);
		if (bleHelper != null) {
			int deviceNo = 0;
			int area = 0;
			int time  = 0;
			// A parse failure is logged and leaves the remaining numbers at 0, so the send and the
			// database update still run with zeros.
			try {
				if(settings.getInt("device_type") == 0)
				{
					deviceNo = Integer.parseInt(map.get("a0801"));
				}else{
					deviceNo = Integer.parseInt(map.get("a0901"));
				}
				time = Integer.parseInt(map.get("a0803"));
				area = Integer.parseInt(map.get("a0805"));
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if(settings.getInt("device_type") == 0)
			{
				// Only the kind-1 reminder sends the stored oneDrinkValue as the last argument;
				// the others send 0.
				if (this.mode != 1) {
					bleHelper.sendClockSetting(deviceNo, 1, area, isopen, mode, time, 0);
				} else {
					bleHelper.sendClockSetting(deviceNo, 1, area, isopen, mode, time, settings.getInt("oneDrinkValue"));
				}
				ContentValues cv = new ContentValues();
				cv.put("a0804", isopen);
				DatabaseManager.getInstance(activity).update("a08", cv, "a0801=" + deviceNo, null);
			}else{
				// For other device types the a09 row is written first, and syncAlarms then runs
				// with only the activity and the device type.
				ContentValues cv = new ContentValues();
				cv.put("a0902", isopen);
				DatabaseManager.getInstance(activity).update("a09", cv, "a0901=" + deviceNo, null);
				bleHelper.syncAlarms(activity, settings.getInt("device_type"));
			}
			
			notifyDataSetChanged();
		} else {
			Log.e(TAG, "bleHelper is null");
		}
	}

	/**
	 * Passes the displayed time text, the clock number as clockNo and the area field as the mode
	 * extra; for device type 0 the area comes from a0805, otherwise from a0903.
	 */
	protected void editTime(int position,TextView timeView) {
		Log.i(TAG, position + "");
		Intent intent = new Intent();
		intent.setClass(activity, ActivityAssistSetTime.class);
		intent.putExtra("type", mode);
		intent.putExtra("value", timeView.getText().toString());
		HashMap<String, String> map = records.get(position);
		int deviceNo = 0;
		int area = 0;
		if(settings.getInt("device_type") == 0)
		{
			deviceNo = Integer.parseInt(map.get("a0801"));
			area = Integer.parseInt(map.get("a0805"));
		}else{
			deviceNo = Integer.parseInt(map.get("a0901"));
			area = Integer.parseInt(map.get("a0903"));
		}
		intent.putExtra("clockNo", deviceNo);
		intent.putExtra("mode", area);
		intent.putExtra("edit", true);
		activity.startActivity(intent);
	}

	/**
	 * 响应时钟开关及时间编辑
	 */
	private class AssistClickListener implements View.OnClickListener {
		private int position;
		private int type;
		private TextView timeView;

		public AssistClickListener(int position, int type) {
			this.position = position;
			this.type = type;
		}
		
		public AssistClickListener(int position, int type,TextView timeView) {
			this.position = position;
			this.type = type;
			this.timeView = timeView;
		}

		@Override
		public void onClick(View v) {
			Log.i(TAG, "MyAdapterListener --->" + position);
			// Type 1 is the switch; any other type edits the time.
			if (type == 1)
				toggleSwitch(position);
			else
				editTime(position,timeView);
		}

	}

	private class ItemHolder {
		public TextView timeView;
		public ImageView switchView;
		public LinearLayout switchLayout;
	}

	public void add(VoAssistSet item) {
		items.add(item);
	}

	public void setBleHelper(BleHelper bleHelper) {
		this.bleHelper = bleHelper;
	}
	
	public List<HashMap<String, String>> getData()
	{
		return records;
	}
	/**
	 * Copies the list but not the maps, so toggles write into the same maps the caller holds.
	 */
	public void setData(List<HashMap<String, String>> records)
	{
		this.records = new ArrayList<HashMap<String, String>>(records);
		notifyDataSetChanged();
	}
}
