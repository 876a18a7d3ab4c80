/*
 * Binds conversation rows straight from a Cursor, using the same row layout as
 * ConversationAdapterV2. newView inflates the layout. bindView fills name, message and time from
 * cursor columns, then hands a vCard lookup to the XMPP service binder and posts the resulting
 * display name back to the name view. The name view's tag records which user the row currently
 * shows, so a vCard result that arrives after the row was rebound is dropped.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.service.XmppService;
import com.welnovik.heydo.tools.HdUtils;
import com.welnovik.heydo.tools.ViewFinder;
import com.welnovik.heydo.tools.StringUtils;

import java.sql.Date;

public class ConversationAdater extends CursorAdapter {

	private XmppService.XmppBinder							mXmppServiceBinder;
	private Context mContext;

	DisplayMetrics					displayMetrics;

	public ConversationAdater(Context context, Cursor c, XmppService.XmppBinder xmppServiceBinder) {
		// The third argument is CursorAdapter's autoRequery flag, so the adapter requeries when
		// the cursor's content changes.
		super(context, c, true);
		mContext = context;
		mXmppServiceBinder = xmppServiceBinder;
		displayMetrics = context.getResources().getDisplayMetrics();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ImageView headView = (ImageView) ViewFinder.findCachedView(view, R.id.chatHeadIv);
		TextView msgView = (TextView) ViewFinder.findCachedView(view, R.id.chatMsgTv);
		TextView mDateView = (TextView) ViewFinder.findCachedView(view, R.id.chatTimeTv);
		final TextView chatUserView = (TextView) ViewFinder.findCachedView(view, R.id.chatNameTv);

		if (cursor != null) {
			String type = cursor.getString(cursor.getColumnIndex("a0104"));
			final String uu = cursor.getString(cursor.getColumnIndex("a0102"));
			// The user string without its resource is the vCard lookup key. Until the lookup
			// finishes, the name shows only the part before "@".
			final String user = StringUtils.escapeUserResource(uu);
			chatUserView.setText(user.replaceAll("@.+$", ""));
			// This tag marks the row's current user; the posted update checks it, because a
			// recycled row may be rebound to another user before the lookup returns.
			chatUserView.setTag(R.id.chatNameTv, user);
			// Replace the plain user name with the vCard display name once loaded
			mXmppServiceBinder.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Any exception during the load is swallowed, so the row keeps the plain
						// name.
						final XmppVcard vCard = new XmppVcard(mXmppServiceBinder.getService());
						vCard.loadProfile(mXmppServiceBinder.getConnection(), user);
						// View.post runs the text change on the UI thread, because views may only
						// be updated there.
						chatUserView.post(new Runnable() {
							@Override
							public void run() {
								// Example: the row is bound to u1, then rebound to u2 before u1's
								// vCard arrives; the tag is now u2, so u1's name is not written.
								if (user.equals(chatUserView.getTag(R.id.chatNameTv))) {
									chatUserView.setText(vCard.getDisplayName());
								}
							}
						});
					} catch (Exception e) {
					}
				}
			});

			msgView.setText(cursor.getString(cursor.getColumnIndex("a0103")));
			// The a0106 column is read as a long and handed to java.sql.Date, whose constructor
			// treats it as milliseconds.
			Date msg_date = new Date(cursor.getLong(cursor.getColumnIndex("a0106")));
			mDateView.setText(HdUtils.format(mContext, msg_date));

			int dealt = cursor.getInt(cursor.getColumnIndex("a0105"));
			if (dealt == 0 && Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString().equals(type)) {
			} else if (Table01Contract.MessageType.CHAT_RECORD.toString().equals(type)) {
			}

		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The layout is inflated without a parent, so the list attaches it; bindView fills it for
		// each cursor row.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.dark_fra_chat_hitem, null);
		ImageView headView = (ImageView) ViewFinder.findCachedView(convertView, R.id.chatHeadIv);
		TextView msgView = (TextView) ViewFinder.findCachedView(convertView, R.id.chatMsgTv);
		TextView mDateView = (TextView) ViewFinder.findCachedView(convertView, R.id.chatTimeTv);
		TextView chatUserView = (TextView) ViewFinder.findCachedView(convertView, R.id.chatNameTv);

		return convertView;
	}
}
