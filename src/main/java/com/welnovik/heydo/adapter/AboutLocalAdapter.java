/*
 * Shows LocalInfoItem rows as name and value pairs from a list fixed at construction. getView
 * inflates a row once, keeps both TextViews in a holder set as the tag, and refills them on every
 * bind.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.LocalInfoItem;

import java.util.List;

public class AboutLocalAdapter extends BaseAdapter{

	LayoutInflater inflater;
	LocalItemHolder holder;
	List<LocalInfoItem> items;
	
	/**
	 * The list must be non-null, since getCount calls size on it directly; the reference is kept,
	 * so later changes to it show once the list view refreshes.
	 */
	public AboutLocalAdapter(Activity activity,List<LocalInfoItem> items) {
		inflater = LayoutInflater.from(activity);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder field is overwritten on each bind and used only within that bind.
		if (convertView == null) {
			holder = new LocalItemHolder();
			convertView = inflater.inflate(R.layout.dark_about_local_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.valueView = (TextView) convertView.findViewById(R.id.value);
			convertView.setTag(holder);
		} else {
			holder = (LocalItemHolder) convertView.getTag();
		}
		holder.nameView.setText(items.get(position).getName());
		holder.valueView.setText(items.get(position).getValue());
		return convertView;
	}

	private class LocalItemHolder 
	{
		public TextView nameView;
		public TextView valueView;
	}
}
