/*
 * Shows a fixed list of four notice rows, built at construction, each with a title and a time.
 * getView inflates a row only when no view is passed in for reuse, keeps its two text views in an
 * InformViewHolder tag, and reads that tag back on reuse.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.InformItem;

import java.util.ArrayList;
import java.util.List;

public class SystemInformAdapter extends BaseAdapter{
	
	private final static String TAG = "AdapterSystemInform";
	
	private LayoutInflater inflater;
	/**
	 * Filled once in the constructor and never replaced, so getCount is always four.
	 */
	List<InformItem> items;
	
	public SystemInformAdapter(Context context)
	{
		this.inflater = LayoutInflater.from(context);
		loadItems();
	}
	
	private void loadItems()
	{
		items = new ArrayList<>();
		
		// Each sample string gets the loop index appended, so the titles and times end in 0
		// through 3.
		for (int i = 0; i < 4; i++) {
			InformItem item = new InformItem("HeyDo 6.4.2主要更新:" + i, "08月04日" + i);
			items.add(item);
		}
	}

	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		
		// Logs whether this call had to inflate a new row.
		Log.d(TAG, "convertView == null:" + (arg1 == null));
		
		InformViewHolder viewHolder;
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.dark_system_inform_item, null);
            viewHolder = new InformViewHolder();

            viewHolder.time = (TextView) arg1.findViewById(R.id.time);
            
            viewHolder.title = (TextView) arg1.findViewById(R.id.title);

            arg1.setTag(viewHolder);

         } else {
            	viewHolder = (InformViewHolder) arg1.getTag();
         }
        
        viewHolder.time.setText(items.get(arg0).getTime());
        
        viewHolder.title.setText(items.get(arg0).getTitle());
     
        return arg1;
	}
	
	private class InformViewHolder  
    {  
        public TextView title;
        public TextView time;
    }  

}
