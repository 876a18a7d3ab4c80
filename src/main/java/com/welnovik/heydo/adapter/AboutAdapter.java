/*
 * Shows a list of AboutItem names, one TextView per row. Callers hand the list in with setItems,
 * which also redraws the list, and until then the list is empty.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.AboutItem;

import java.util.List;

public class AboutAdapter extends BaseAdapter {

	private static final String TAG = "AboutAdapter";
	LayoutInflater inflater;
	List<AboutItem> items;
	private Resources resources;
	
	/**
	 * Keeps the caller's list reference rather than a copy, then calls notifyDataSetChanged so the
	 * list view reads the count again; passing null empties the list.
	 */
	public void setItems(List<AboutItem> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	public AboutAdapter(Context context)
	{
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items==null?0:items.size();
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
		ItemViewHolder holder;
		// A new row looks up its TextView once and stores it in a holder set as the view tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.dark_about_heydo_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		String name = items.get(position).getName();
		holder.nameView.setText(name);
		return convertView;
	}

	private class ItemViewHolder {
		TextView nameView;
	}
}
