/*
 * Renders one private chat thread. copyData takes a snapshot of message maps. getView turns each
 * map into a right-hand row for messages sent by the logged-in account or a left-hand row for the
 * chat partner. A timestamp header shows on the first row and whenever the gap to the previous
 * message exceeds three minutes. Avatars come from HdBitmapLoader, large emoticons from
 * EmotionManager resources, and other text goes through the EmoticonAnimator with the adapter's
 * Handler.
 */
package com.welnovik.heydo.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.EmotionManager;
import com.welnovik.heydo.tools.EmoticonAnimator;
import com.welnovik.heydo.tools.HdBitmapLoader;
import com.welnovik.heydo.tools.HdUtils;
import com.welnovik.heydo.tools.ViewFinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * HEYDO之间私聊消息Adapter
 * 
 */
public class AdapterChatSomeone extends BaseAdapter {
	LayoutInflater inflater;
	Context context;

	EmoticonAnimator mGifEmotionUtils;
	private List<HashMap<String, String>> data;
	private String chatUser;
	private String owner;
	private static final String TAG = "AdapterChatSomeone";

	/**
	 * Created with the adapter, so posted work runs on the looper of the thread that constructs
	 * it; it is passed to every display call.
	 */
	private Handler mHandler = new Handler();

	public AdapterChatSomeone(Context context, String chatUser, EmoticonAnimator mGifEmotionUtils) {
		inflater = LayoutInflater.from(context);
		// Compared with each message's a0401 value to decide which side a row is drawn on.
		owner = AccountManager.getInstance(context).getJid();
		this.mGifEmotionUtils = mGifEmotionUtils;
		this.chatUser = chatUser;
		this.context = context;
	}

	public void copyData(List<HashMap<String, String>> data) {
		// Copying means later changes to the caller's list are not seen until the next copyData;
		// before the first call getCount is 0.
		this.data = new ArrayList<HashMap<String, String>>(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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

		// Child views are looked up through ViewFinder on every call instead of through a holder
		// class.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dark_act_chat_item, null);
		}

		ImageView headSelf = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_imv);
		ImageView headOther = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_imv);
		ImageView imgSelf = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_img);
		ImageView imgOther = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_img);

		TextView tvself = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_msg);
		TextView tvOther = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_msg);

		TextView tvTime = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_tv_time);
		LinearLayout layoutSelf = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.chat_item_self_bg);
		LinearLayout layoutOther = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.chat_item_other_bg);

		HashMap<String, String> map = data.get(position);
		ChatMessage message = ChatMessage.parse(map.get("a0404"));
		// The a0403 value is parsed as epoch milliseconds for the time header.
		String date = map.get("a0403");

		boolean start = false;
		if (position > 0) {
			HashMap<String, String> lastMap = data.get(position - 1);
			String lastDate = lastMap.get("a0403");
			// A dated message after an undated one always starts a new header.
			if (date != null && lastDate == null) {
				long time = Long.parseLong(date);
				start = true;
				tvTime.setText(HdUtils.format(context, new Date(time)));
			}
			if (lastDate != null && date != null) {
				long lastTime = Long.parseLong(lastDate);
				long time = Long.parseLong(date);
				// 180000 ms is three minutes: with the previous message at 1,000,000 and this one
				// at 1,200,000 the gap is 200,000, so the header shows.
				if (time - lastTime > 180000) {
					start = true;
					tvTime.setText(HdUtils.format(context, new Date(time)));
				}
			}
		} else {
			long time = Long.parseLong(date);
			start = true;
			tvTime.setText(HdUtils.format(context, new Date(time)));
		}

		// Visibility is set on every bind because a recycled row may still show an earlier header;
		// its text is only updated when start is true.
		tvTime.setVisibility(start ? View.VISIBLE : View.GONE);

		String user = map.get("a0401");
		// When ChatMessage.parse yields no body, the raw a0404 string is shown instead.
		String body = message.getBody() == null ? map.get("a0404") : message.getBody();
		if (user.equals(owner)) { // 是自己发出去的消息

			headOther.setVisibility(View.GONE);
			headSelf.setVisibility(View.VISIBLE);
			layoutSelf.setVisibility(View.VISIBLE);
			layoutOther.setVisibility(View.GONE);

			HdBitmapLoader.getInstance().doDisplayImage(owner, headSelf);

			if (message.getType() == ChatMessage.MessageCallback.BIG_EMOTION) {
				tvself.setVisibility(View.GONE);
				imgSelf.setVisibility(View.VISIBLE);
				int emotionResourceId = EmotionManager.getEmotionResId(message.getBody());
				// getEmotionResId returns -1 for an unknown name, and then the image is left
				// unchanged.
				if (-1 != emotionResourceId) {
					imgSelf.setImageResource(emotionResourceId);
				}
			} else {
				tvself.setVisibility(View.VISIBLE);
				imgSelf.setVisibility(View.GONE);
				tvself.setText(message.getBody() == null ? map.get("a0404") : message.getBody());
				// The text is set first and then handed to the animator with the same body.
				mGifEmotionUtils.display(tvself, body, mHandler);
			}
		} else {
			headOther.setVisibility(View.VISIBLE);
			headSelf.setVisibility(View.GONE);
			layoutSelf.setVisibility(View.GONE);
			layoutOther.setVisibility(View.VISIBLE);
			// The partner's text is set before the type check, so it also holds the body when a
			// large emoticon hides it.
			tvOther.setText(message.getBody() == null ? map.get("a0404") : message.getBody());

			// The partner's avatar is looked up by the chatUser given to the constructor, the own
			// one by the account jid.
			HdBitmapLoader.getInstance().doDisplayImage(chatUser, headOther);
			if (message.getType() == ChatMessage.MessageCallback.BIG_EMOTION) {

				tvOther.setVisibility(View.GONE);
				imgOther.setVisibility(View.VISIBLE);
				int emotionResourceId = EmotionManager.getEmotionResId(message.getBody());
				if (-1 != emotionResourceId) {
					imgOther.setImageResource(emotionResourceId);
				}
			} else {
				tvOther.setVisibility(View.VISIBLE);
				imgOther.setVisibility(View.GONE);
				mGifEmotionUtils.display(tvOther, body, mHandler);
			}
		}

		return convertView;
	}
}
