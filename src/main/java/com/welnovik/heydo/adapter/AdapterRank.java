/*
 * Shows a ranking list from a private copy of VoInfoRank objects, using one of two row layouts
 * chosen by the style given at construction. The list is empty until copyData supplies data. Each
 * row fills rank, display name and water value, and loads an avatar keyed by the user name joined
 * with "@" and the XMPP server name.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.tools.HdBitmapLoader;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.StringUtils;
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.vo.VoInfoRank;

import java.util.ArrayList;
import java.util.List;

public class AdapterRank extends BaseAdapter {
	
	private static final String TAG="AdapterRank";
	/**
	 * A value of 0 selects the dark row layout and any other value selects the other layout; it is
	 * fixed for the adapter's lifetime, so recycled rows always match.
	 */
	private int style;
	private LayoutInflater inflater;
	List<VoInfoRank> data;
	public AdapterRank(Context context,int style) {
		super();
		this.style = style;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void copyData(List<VoInfoRank> data) {
		// The list is copied, so later changes to the caller's list do not reach the rows until
		// copyData is called again.
		this.data=new ArrayList<VoInfoRank>(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		if (convertView==null) {
			if (style==0) {
				convertView= inflater.inflate(R.layout.dark_fragment_trophy_item, null);
			}else{
				convertView= inflater.inflate(R.layout.fragment_trophy_item, null);
			}
		}
		
		TextView   rank = (TextView)ViewFinder.findCachedView(convertView, R.id.fragment_trophy_tv_rank);
		CircleImageView   head = (CircleImageView)ViewFinder.findCachedView(convertView, R.id.fragment_trophy_tv_head);
		TextView  name = (TextView)ViewFinder.findCachedView(convertView, R.id.fragment_trophy_tv_name);
		TextView  waterV = (TextView)ViewFinder.findCachedView(convertView, R.id.fragment_trophy_tv_waterV);
		VoInfoRank infoRank = data.get(position);
		// For a name "u1" on server "s", the key becomes "u1@s"; it is passed to HdBitmapLoader to
		// find the avatar.
		String userName = infoRank.getName()+"@"+XmppManager.getServerName();
		
		HdBitmapLoader.getInstance().doDisplayImage(userName,head);
		
		// Concatenating with "" turns a numeric value into a String, so setText shows it as text
		// rather than treating it as a resource id.
		rank.setText(infoRank.getRank()+"");
		// The show name is used when present, otherwise the raw name; both pass through
		// escapeUserHost before display.
		name.setText(infoRank.getShowName()==null?(StringUtils.escapeUserHost(infoRank.getName())):StringUtils.escapeUserHost(infoRank.getShowName()));
		waterV.setText(infoRank.getWaterValue()+"");
		
		return convertView;
	}

}
