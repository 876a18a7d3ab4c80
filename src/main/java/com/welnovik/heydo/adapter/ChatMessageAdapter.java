/*
 * Shows a list of ChatItem rows, filling each inflated row's message, name and time text views
 * from the item at that position. getView inflates a row only when the list passes in no view to
 * reuse, and keeps the row's looked-up child views in a ChatViewHolder tag. Later calls read that
 * tag back, so reused rows skip the lookups.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.ChatItem;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter{
	/**
	 * The caller's list itself is kept, not a copy, so the count and the rows read whatever that
	 * list holds when they are called.
	 */
	List<ChatItem> items;
	private LayoutInflater inflater;
	
	public ChatMessageAdapter(List<ChatItem> items, Context context)
	{
		this.items = items;
		inflater = LayoutInflater.from(context);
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
		
		ChatViewHolder viewHolder;
        // A null view means there is no row to reuse; only then is the layout inflated and its
        // children looked up.
        if (arg1 == null) {
            arg1 = inflater.inflate(R.layout.dark_fra_chat_hitem, null);
            viewHolder = new ChatViewHolder();
                        
            viewHolder.head = (ImageView) arg1.findViewById(R.id.chatHeadIv);
            
            viewHolder.msg = (TextView) arg1.findViewById(R.id.chatMsgTv);
            
            viewHolder.name = (TextView) arg1.findViewById(R.id.chatNameTv);
            
            viewHolder.time = (TextView) arg1.findViewById(R.id.chatTimeTv);
            
            arg1.setTag(viewHolder);
           
         } else {
            	viewHolder = (ChatViewHolder) arg1.getTag();
         }
        
        viewHolder.msg.setText(items.get(arg0).getMessage());
        viewHolder.name.setText(items.get(arg0).getName());
        viewHolder.time.setText(items.get(arg0).getTime());
        
        return arg1;
	}
	
	 private class ChatViewHolder  
	    {  
	        ImageView head;  
	        TextView  name;  
	        TextView  msg;  
	        TextView  time;  
	    }
}
