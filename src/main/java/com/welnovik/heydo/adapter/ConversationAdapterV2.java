/*
 * Lists conversations from a copied list of string maps, one map per row, each read with fixed
 * keys. getView shows the peer name and avatar, the message text, a formatted time and a numeric
 * badge. Values that are missing or not numeric fall back to zero instead of failing. The badge is
 * capped at 99 and hidden when the value is not positive.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.HdBitmapLoader;
import com.welnovik.heydo.tools.HdUtils;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.StringUtils;
import com.welnovik.heydo.view.CircleImageView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationAdapterV2 extends BaseAdapter {

	Context mContext;
	List<HashMap<String, String>> datas;
	DisplayMetrics					displayMetrics;
	public ConversationAdapterV2(Context context) {
		super();
		this.mContext = context;
	}
	
	public void copyData(List<HashMap<String, String>> datas) {
		// A new list is made on each call, so the adapter's row count changes only through
		// copyData; the maps themselves are shared with the caller.
		this.datas=new ArrayList<HashMap<String,String>>();
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView= LayoutInflater.from(mContext).inflate(R.layout.dark_fra_chat_hitem, null);
		}
		CircleImageView mIconView     = (CircleImageView) ViewFinder.findCachedView(convertView, R.id.chatHeadIv);
		TextView					msgView   = (TextView) ViewFinder.findCachedView(convertView, R.id.chatMsgTv);
		TextView					mDateView = (TextView) ViewFinder.findCachedView(convertView, R.id.chatTimeTv);
		TextView					chatUserView = (TextView) ViewFinder.findCachedView(convertView, R.id.chatNameTv);
		TextView					chatTip = (TextView) ViewFinder.findCachedView(convertView, R.id.chatTip);
		
		HashMap<String, String> map = datas.get(position);
		final String uu = StringUtils.escapeUserResource(map.get("a0102"));
		// The regex removes everything from the first "@" to the end, so "u1@host" is shown as
		// "u1"; the full value is still used as the avatar key.
		chatUserView.setText(uu.replaceAll("@.+$", ""));
		HdBitmapLoader.getInstance().doDisplayImage(uu,mIconView);
		
		msgView.setText(map.get("a0103"));
		// Stays 0 when a0106 is absent or not a number, so the row then shows the formatted time
		// for 0 milliseconds.
		long timeMin=0;
		try {
			String msgDate = map.get("a0106");
			if (msgDate!=null) {
				timeMin = Long.parseLong(msgDate);
			}
		} catch (NumberFormatException e) {}
		Date msg_date = new Date(timeMin);
		mDateView.setText(HdUtils.format(mContext, msg_date));
		long dealt = 0;
		try {
			// Long.parseLong also throws NumberFormatException on null, so a missing a0105 leaves
			// dealt at 0 and hides the badge.
			dealt = Long.parseLong(map.get("a0105"));
		} catch (NumberFormatException e) {}
		// Example: a value of 150 is shown as "99"; a value of 0 or a negative value hides the
		// badge below.
		if (dealt>99) {
			dealt=99;
		}
		chatTip.setText(dealt+"");
		if (dealt>0) {
			chatTip.setVisibility(View.VISIBLE);
		}else{
			chatTip.setVisibility(View.GONE);
		}
		return convertView;
	}

}
