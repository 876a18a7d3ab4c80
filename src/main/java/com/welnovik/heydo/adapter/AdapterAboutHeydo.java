/*
 * Supplies the rows of an about-style settings list. The constructor picks a fixed list of item
 * titles from the screen name it is given. getView inflates or reuses a row whose holder keeps the
 * title and a right-hand info text, and shows that info text only when it differs from the empty
 * string literal.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.vo.VoAboutHeydoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于heydo的adapter
 * 
 */
public class AdapterAboutHeydo extends BaseAdapter {
	LayoutInflater inflater;
	List<VoAboutHeydoItem> list;
	private Resources resourse;
	private static final String TAG = "AboutAdapter";

	public AdapterAboutHeydo(Context context, String activityName) {
		resourse = context.getResources();
		inflater = LayoutInflater.from(context);
		// Only the two names tested here fill list; any other name leaves list null, and getCount
		// then cannot run.
		if (activityName.equals("ActivityAboutLaw")) {
			list = new ArrayList<VoAboutHeydoItem>();
			list.add(new VoAboutHeydoItem("法律声明"));
			list.add(new VoAboutHeydoItem("保修"));
		}
		if (activityName.equals("ActivityAboutHeydo")) {
			list = new ArrayList<VoAboutHeydoItem>();
			list.add(new VoAboutHeydoItem("功能介绍"));
			list.add(new VoAboutHeydoItem("系统通知"));
			list.add(new VoAboutHeydoItem("固件更新"));
			list.add(new VoAboutHeydoItem("关于水杯"));
		}
	}

	@Override
	public int getCount() {
		return list.size();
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

		// A holder is built only when a row is inflated; recycled rows give back the holder stored
		// as their tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.dark_about_heydo_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.nameTv);
			holder.info = (TextView) convertView.findViewById(R.id.infoRightTv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String itemName = list.get(position).getName();
		holder.name.setText(itemName);
		if (list.get(position).getInfo() != "") {
			Log.d(TAG, "info:" + list.get(position).getInfo() + " position:" + position + " name:" + itemName);
			holder.info.setVisibility(View.VISIBLE);
			holder.info.setText(list.get(position).getInfo());
		} else {
			// The text is still overwritten while hidden, so a recycled row keeps no earlier
			// item's info.
			holder.info.setVisibility(View.GONE);
			holder.info.setText(list.get(position).getInfo());
		}
		return convertView;
	}

	private class Holder {
		TextView name;
		TextView info;
	}
}
