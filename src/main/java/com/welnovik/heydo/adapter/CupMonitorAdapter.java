/*
 * Shows two fixed expandable sections from a pair of JSON arrays. Section 0 lists readings with an
 * integer "ppm" and a "time" string. Section 1 lists lid events whose integer "type" picks the
 * icon and label. Group headers are TextViews built in code with density-scaled height and
 * padding, while children reuse one inflated row layout through a CupViewHolder tag. When data is
 * not null, it must hold at least two arrays, because indexes 0 and 1 are read directly.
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

public class CupMonitorAdapter extends BaseExpandableListAdapter {
	private final static String TAG = "AdapterCupMonitor";
	
	private Activity activity;
	private LayoutInflater inflater;
	private JSONArray[] data;

	public CupMonitorAdapter(Activity act, JSONArray[] data) {
		
		activity = act;

		inflater = LayoutInflater.from(activity);
		this.data = data;
	}

	@Override
	public int getGroupCount() {
		
		// Always two sections; getChildrenCount and getChildView index data with this group
		// position directly.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int ret;
		// A null array leaves both sections empty, so only the two headers show.
		if(data == null)
		{
			Log.d(TAG, "data is null");
			ret = 0;
		}else
		{
			ret = data[groupPosition].length();
		}
		return ret;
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
		// A new header view is built on every call, and convertView is not reused.
		return createGroupView(groupPosition);
	}
	
	private TextView createGroupView(int index) {
		// Density is kept as a float, e.g. 2.75 gives a 110px header and 28px left
		// padding.
		float density = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds 40dp to the nearest pixel instead of truncating
		// it; the padding below is rounded the same way.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.MATCH_PARENT, (int) (40 * density + 0.5f));

		TextView ret = new TextView(activity);

		ret.setPadding((int) (10 * density + 0.5f), 0, 0, 0);
		ret.setLayoutParams(lp);
		ret.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ret.setTextSize((float) 18.0);
		// Any index other than 0 or 1 leaves the header text empty.
		if (index == 0) {
			ret.setText(activity.getString(R.string.ppmRecord));
		}
		if (index == 1) {
			ret.setText(activity.getString(R.string.lidOpenRecord));
		}
		return ret;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CupViewHolder viewHolder;
		if (convertView == null) 
		{
			convertView = inflater.inflate(R.layout.item_cup_monitor, null);
			viewHolder = new CupViewHolder();

			viewHolder.image = (ImageView) convertView.findViewById(R.id.img);

			viewHolder.ppm = (TextView) convertView.findViewById(R.id.ppm);
			
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			
			convertView.setTag(viewHolder);

		} else 
		{
			viewHolder = (CupViewHolder) convertView.getTag();
		}
		if (groupPosition==0) 
		{
			try 
			{
				viewHolder.image.setImageResource(R.drawable.dark_shot_3x);
				// The integer reading is shown with the unit appended, so 350 becomes "350ppm". A
				// missing or non-integer field throws JSONException, which is printed, and the
				// later fields keep whatever the reused row showed.
				viewHolder.ppm.setText(data[0].getJSONObject(childPosition).getInt("ppm")+"ppm");
				viewHolder.time.setText(data[0].getJSONObject(childPosition).getString("time"));
			}catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		if (groupPosition==1) 
		{
			try 
			{
				// Type 1 shows the closed-lid icon and label, and type 2 the open-lid ones. Any
				// other type keeps the image and label the reused row last had, while the time is
				// still updated.
				if(data[1].getJSONObject(childPosition).getInt("type") == 1)
				{
					viewHolder.image.setImageResource(R.drawable.dark_bars_3x);
					viewHolder.ppm.setText(activity.getString(R.string.lidClose));
				}
				if(data[1].getJSONObject(childPosition).getInt("type") == 2)
				{
					viewHolder.image.setImageResource(R.drawable.dark_bars_2_3x);
					viewHolder.ppm.setText(activity.getString(R.string.lidOpen));
				}
				viewHolder.time.setText(data[1].getJSONObject(childPosition).getString("time"));
			}catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return false;
	}

	private class CupViewHolder 
	{
		private ImageView image;
		private TextView ppm;
		private TextView time;
	}
}
