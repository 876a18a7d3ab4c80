/*
 * Lists reminder alarm times with an on/off switch per row and sends switch changes through
 * BleHelper. getView binds each row and writes its position into view tags. One shared switch
 * listener and one shared edit listener read those tags. The switch flips the item state, stores
 * it in CacheStore and, if setHelper supplied a helper, calls sendClockSetting with the time and
 * frequency read back from CacheStore. The edit listener opens ActivityAssistSetTime with the list
 * type and the alarm number.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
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
import com.welnovik.heydo.activity.ActivityAssistSetTime;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.vo.VoAssistSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class AdapterAssistSet extends BaseAdapter{
	public static final String TAG = "AdapterAssistSet";
	/**
	 * List kind chosen by the caller: 0, 1 or 2, mapped in ListenerSwitch.onClick to a preference
	 * key prefix and an alarm type; any other value saves nothing.
	 */
	private int type;
	private BleHelper bleHelper;

	
	/*
	 * 更新闹钟提醒状态
	 */
	private class ListenerSwitch implements View.OnClickListener{
		private int currentPosition = 0;
		/**
		 * Created once with the listener, so its date part stays the day the adapter was built;
		 * saveData only overwrites hour, minute and second.
		 */
		Calendar calendar;
		SimpleDateFormat format;
		TimeZone timeZone;
		
		public ListenerSwitch(){
			calendar = Calendar.getInstance();
			format = new SimpleDateFormat("HH:mm");
			timeZone = TimeZone.getDefault();
		}

		@Override
		public void onClick(View v) {
			// The tag is the row position written by getView on each bind, so one listener serves
			// every row.
			currentPosition = (Integer)v.getTag();
			if (data.get(currentPosition).isState()) {
				data.get(currentPosition).setState(false);
				((ImageView)v).setImageResource(R.drawable.dark_switch_off_3x);
			}else {
				data.get(currentPosition).setState(true);
				((ImageView)v).setImageResource(R.drawable.dark_switch_on_3x);
			}
			int alarmType; //闹钟的类型
			switch (type) {
			case 0: //喝水
				alarmType = 0;
				saveData("normalTip", alarmType);
				break;
			case 1: //减肥
				alarmType = 3;
				saveData("slimmingTip", alarmType);
				break;
			case 2: //用药
				alarmType = 2;
				saveData("takePillsTip", alarmType);
				break;
			}
		}
		
		/*
		 * 保存数据并修改水杯闹钟
		 * @param key 提醒状态需要保存到，shared的key
		 * @param alarmType 闹钟的类型
		 */
		private void saveData(String key, int alarmType){
			// Alarm numbers start at 1, so row 0 is group 1, and keys end with the group number,
			// e.g. normalTipState1, normalTipTime1, normalTipFrequency1.
			int groupId = currentPosition+1;
			preference.putBoolean(key+"State"+groupId,data.get(currentPosition).isState());
			// Without a helper only the state is saved and an error is logged.
			if (bleHelper != null) {
				// Type 1 differs only in the last argument, which carries the stored oneDrinkValue
				// instead of 0.
				if (type != 1) {
					try {
						Calendar tempCalendar = Calendar.getInstance();
						// The stored time is an HH:mm string; if it fails to parse, calendar keeps
						// the hour and minute it already held.
						tempCalendar.setTime(format.parse(preference.getString(key+"Time"+groupId)));
						calendar.set(Calendar.HOUR_OF_DAY, tempCalendar.get(Calendar.HOUR_OF_DAY));
						calendar.set(Calendar.MINUTE, tempCalendar.get(Calendar.MINUTE));
						calendar.set(Calendar.SECOND, 0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Epoch seconds plus the zone's raw offset, so a zone at UTC+8 adds 28800
					// seconds; getRawOffset leaves out daylight saving.
					int alarmTime = (int) (calendar.getTimeInMillis()/1000 + timeZone.getRawOffset()/1000);
					bleHelper.sendClockSetting(groupId, 1, preference.getInt(key+"Frequency"+groupId), 1, alarmType, alarmTime, 0);
	    			Log.d(TAG, "groupid:"+groupId + " frequency:" + preference.getInt(key+"Frequency"+groupId) + " alarmType:" + alarmType);
				}else {
					try {
						Calendar tempCalendar = Calendar.getInstance();
						tempCalendar.setTime(format.parse(preference.getString(key+"Time"+groupId)));
						calendar.set(Calendar.HOUR_OF_DAY, tempCalendar.get(Calendar.HOUR_OF_DAY));
						calendar.set(Calendar.MINUTE, tempCalendar.get(Calendar.MINUTE));
						calendar.set(Calendar.SECOND, 0);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					int alarmTime = (int) (calendar.getTimeInMillis()/1000 + timeZone.getRawOffset()/1000);
					bleHelper.sendClockSetting(groupId, 1, preference.getInt(key+"Frequency"+groupId), 1, alarmType, alarmTime,preference.getInt("oneDrinkValue"));
	    			Log.d(TAG, "groupid:"+groupId + " frequency:" + preference.getInt(key+"Frequency"+groupId) + " alarmType:" + alarmType);
				}
			}else {
    			Log.e(TAG, "bleHelper is null");
			}
		}
	}
	
	/*
	 * 跳转时间更改界面
	 */
	private class ListenerEdit implements View.OnClickListener{
		TextView LisTv;
		int position;

		
		@Override
		public void onClick(View v) {
			// llEdit's tag is the row's time TextView, whose own tag is the row position set in
			// getView.
			LisTv = (TextView) v.getTag();
			position = (Integer) LisTv.getTag()+1; //+1的原因是为了对应闹钟编号
			Log.d(TAG, "position:" + position);
			intent.setClass(activity, ActivityAssistSetTime.class);
			intent.putExtra("type", type);
			intent.putExtra("position", position);
			activity.startActivity(intent);
		}
		/**
		 * One Intent is reused for every click; its extras are overwritten each time.
		 */
		private Intent intent = new Intent();
	}
	

	private class Holder{
		public TextView TvTime;
		public LinearLayout llEdit;
		public ImageView IvSwitch;
	}
	
	Activity activity;
	LayoutInflater inflater;
	ListenerEdit edit;
	ListenerSwitch switchListener;
	List<VoAssistSet> data;
	private CacheStore preference;
	private AdapterAssistSet adapter;
	
	public AdapterAssistSet(Activity activity,ArrayList<VoAssistSet> voAssistSets, int type) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.edit = new ListenerEdit();
		this.switchListener = new ListenerSwitch();
		this.data = voAssistSets;
		preference = CacheStore.getInstance(activity);
		this.type = type;
	}
	@Override
	public int getCount() {
		return data.size();
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView != null) {
			holder = (Holder) convertView.getTag();
		}else {
			// Views are looked up and listeners set only when a new view is inflated.
			convertView = inflater.inflate(R.layout.dark_assist_set_item, null);
			holder = new Holder();
			holder.TvTime = (TextView)convertView.findViewById(R.id.TvTime);
			holder.llEdit = (LinearLayout) convertView.findViewById(R.id.llEdit);
			holder.IvSwitch = (ImageView) convertView.findViewById(R.id.IvSwitch);
			// The edit area points at its row's TextView so ListenerEdit can reach the position
			// through it.
			holder.llEdit.setTag(holder.TvTime);
			holder.llEdit.setOnClickListener(edit);
			holder.IvSwitch.setOnClickListener(switchListener);
			convertView.setTag(holder);
		}
		holder.TvTime.setText(data.get(position).getTime());
		// Positions are re-tagged on every bind because recycled rows move to other positions.
		holder.TvTime.setTag(position);
		holder.IvSwitch.setTag(position);
		if (data.get(position).isState()) {
			holder.IvSwitch.setImageResource(R.drawable.dark_switch_on_3x);
		}else {
			holder.IvSwitch.setImageResource(R.drawable.dark_switch_off_3x);
		}
		return convertView;
	}
	
	/**
	 * Appends to the caller's list, which the adapter holds directly, and does not call
	 * notifyDataSetChanged.
	 */
	public void add(VoAssistSet assistSet){
		data.add(assistSet);
	}
	public void setHelper(BleHelper bleHelper) {
		this.bleHelper = bleHelper;
		
	}

}
