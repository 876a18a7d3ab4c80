/*
 * Feeds a two-group expandable list of cup records from a pair of JSON arrays. Group 0 lists ppm
 * readings and group 1 lists lid events. Each child shows an icon, a label and the time string
 * from its JSON object. Group headers are plain TextViews built in code, while child rows use a
 * recycled layout with a holder.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AdapterCupMonitor extends BaseExpandableListAdapter{

	private Activity act;
	private LayoutInflater inflate;
	private static final String TAG = "AdapterCupMonitor";
	/**
	 * Indexed by group, so it needs at least two arrays; a null array makes every group report no
	 * children.
	 */
	private JSONArray[] data;
	
	
	public AdapterCupMonitor(Activity act, JSONArray[] mCupMonitorRecInfos) {
		this.act = act;
		inflate = LayoutInflater.from(act);
		this.data = mCupMonitorRecInfos;
	}

	@Override
	public int getGroupCount() {
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int rst = 0;
		if (data == null) {
			Log.d(TAG, "data is null");
		}else {
			rst = data[groupPosition].length();
		}
		return rst;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored; a new header view is made for every call.
		return getGenericView(groupPosition);
	}
	
	private TextView getGenericView(int groupPosition) {
		// Density is truncated to an int, so on a 2.75 density screen px is 2, the header is 80 px
		// high and the left padding 20 px.
		int px = (int) act.getResources().getDisplayMetrics().density;
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * px + 0.5f));
		TextView tv = new TextView(act);
		tv.setPadding(10 * px, 0, 0, 0);
		tv.setLayoutParams(lp);
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		tv.setTextSize(18);
		
		if (groupPosition == 0) {
			tv.setText("ppm变化记录");
		}
		if (groupPosition == 1) {
			tv.setText("开闭盖记录");
		}
		return tv;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.item_cup_monitor, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.ppm = (TextView) convertView.findViewById(R.id.ppm);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		if (groupPosition == 0) {
			try {
				holder.img.setImageResource(R.drawable.dark_shot_3x);
				holder.ppm.setText(data[0].getJSONObject(childPosition).getInt("ppm") + "ppm");
				holder.time.setText(data[0].getJSONObject(childPosition).getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (groupPosition == 1) {
			try {
				// Type 1 shows the closed-lid icon and label, type 2 the open-lid ones; any other
				// type leaves whatever a recycled row showed before, and only the time is updated.
				if (data[1].getJSONObject(childPosition).getInt("type") == 1) {
					holder.img.setImageResource(R.drawable.dark_bars_3x);
					holder.ppm.setText("闭盖");
				}
				if (data[1].getJSONObject(childPosition).getInt("type") == 2) {
					holder.img.setImageResource(R.drawable.dark_bars_2_3x);
					holder.ppm.setText("开盖");
				}
				holder.time.setText(data[1].getJSONObject(childPosition).getString("time"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false keeps child rows from being selectable.
		return false;
	}

	private class Holder{
		private ImageView img;
		private TextView ppm;
		private TextView time;
	}
}
