/*
 * Shows nearby users from a copied snapshot, each row with avatar, signature, display name and a
 * distance label. Rows are recycled, and their child views are fetched through ViewFinder's cache.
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
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.profile.NearbyUser;

import java.util.ArrayList;
import java.util.List;

public class AdapterNear extends BaseAdapter {

	private LayoutInflater inflater;
	List<NearbyUser> data;
	private String hasNone;

	public AdapterNear(Context context) {
		this.inflater = LayoutInflater.from(context);
		// Fallback line for users with a null or empty signature, built by joining two string
		// resources.
		hasNone = context.getString(R.string.has_none_tip) + context.getString(R.string.actSign);

	}

	public void copyData(List<NearbyUser> list) {
		this.data = new ArrayList<NearbyUser>(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View root, ViewGroup parent) {

		if (root == null) {
			root = inflater.inflate(R.layout.dark_fra_chat_hitem, null);
		}

		CircleImageView img = (CircleImageView) ViewFinder.findCachedView(root, R.id.chatHeadIv);
		TextView msg = (TextView) ViewFinder.findCachedView(root, R.id.chatMsgTv);
		TextView name = (TextView) ViewFinder.findCachedView(root, R.id.chatNameTv);
		TextView time = (TextView) ViewFinder.findCachedView(root, R.id.chatTimeTv);

		NearbyUser vo = data.get(position);

		msg.setText(vo.getSignature() == null || vo.getSignature().equals("") ? hasNone : vo.getSignature());
		// The nickname is preferred; the username is used only when the nickname is null.
		name.setText(vo.getNickname() == null ? vo.getUsername() : vo.getNickname());
		time.setText(dealDistance(vo.getDistance()));

		// The avatar is keyed by username@server name from XmppManager.
		HdBitmapLoader.getInstance().doDisplayImage(vo.getUsername() + "@" + XmppManager.getServerName(), img);

		return root;
	}

	private String dealDistance(String distance) {
		long distanceInt = -1;
		if (distance != null) {
			try {
				distanceInt = Long.parseLong(distance);
			} catch (NumberFormatException e) {

			}
		}
		// Values above 1000 are divided by 1000 with integer division, so 1500 gives 1km and 1000
		// gives 1000m; null, non-numeric or -1 input gives an empty string.
		return distanceInt != -1 ? distanceInt > 1000 ? (distanceInt / 1000) + "km" : distanceInt + "m" : "";
	}

}
