/*
 * Binds LikeRecord rows to an avatar, a display name and a relative time. For each row it builds
 * the user's address as username@server and hands it to BitmapLoader for the avatar. It also loads
 * an XmppVcard over the current XMPP connection to pick the name. Child views come from
 * ViewFinder's cached lookup on the reused row.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.LikeRecord;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.TimeAgoFormatter;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.view.CircleImageView;

import java.util.List;

public class ActivityLikeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<LikeRecord> likes;

	public ActivityLikeAdapter(Context context, List<LikeRecord> likes) {
		this.context = context;
		this.likes = likes;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return likes == null ? 0 : likes.size();
	}

	@Override
	public Object getItem(int position) {
		return likes == null ? null : likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dark_act_like_item, null);
		}

		CircleImageView headerView = (CircleImageView) ViewFinder
				.findCachedView(convertView, R.id.activity_like_header);
		TextView nameView = (TextView) ViewFinder.findCachedView(convertView,
				R.id.activity_like_name);
		TextView hourView = (TextView) ViewFinder.findCachedView(convertView,
				R.id.activity_like_hour);

		LikeRecord like = likes.get(position);
		BitmapLoader.getInstance().displayImageWithTask(
				like.getUsername() + "@" + XmppManager.getServerName(), headerView);
		// A new vcard is created and loaded on every bind, including each rebind of a recycled
		// row.
		XmppVcard vc = new XmppVcard(context);
		vc.loadProfile(
				XmppManager.getInstance().getConnection(),
				like.getUsername()
						+ "@"
						+ XmppManager.getServerName());
		// The alias wins only when it is set and differs from the plain username; otherwise the
		// nickname is used, then the username. For example, username amy with alias amy and
		// nickname Amy W shows Amy W.
		if (vc.getAlias() != null && !vc.getAlias().equals(like.getUsername())) {
			nameView.setText(vc.getAlias());
		} else if (vc.getNickname() != null) {
			nameView.setText(vc.getNickname());
		} else {
			nameView.setText(like.getUsername());
		}
		hourView.setText(TimeAgoFormatter.formatTimeAgo(like.getTime()));

		return convertView;
	}

}
