/*
 * Renders a one-to-one chat as a list of message maps, drawn on the right for the signed-in user
 * and on the left for the peer. Each map holds the sender in a0401, a millisecond timestamp in
 * a0403 and the raw content in a0404, which ChatMessage.parse turns into a typed message.
 * setMessages replaces the rows. getView then resets a recycled row's backgrounds and history
 * marker, decides whether to show a time header and the marker, and picks a layout by sender and
 * message type: big emoticon, cheers, reminder tip or plain text.
 */
package com.welnovik.heydo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityContactDetail;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.EmoticonAnimator;
import com.welnovik.heydo.tools.EmotionManager;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.ViewFinder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
	private static final String TAG = "AdapterChatSomeone";

	/**
	 * The signed-in user's JID, compared with each message's a0401 to choose the side.
	 */
	private String userId;
	private String peerId;
	private List<HashMap<String, String>> messages;
	private LayoutInflater inflater;
	Context context;
	EmoticonAnimator textRenderer;
	CacheStore prefs;
	/**
	 * Created on the thread that builds the adapter and handed to textRenderer.display for every
	 * text message.
	 */
	private Handler handler = new Handler();
	private String source;
	/**
	 * Only getView writes this, when the newest row gets the history marker.
	 */
	private int historyPosition;

	public ChatAdapter(Context context, String peerId, EmoticonAnimator textRender, String source) {
		this.inflater = LayoutInflater.from(context);
		this.userId = AccountManager.getInstance(context).getJid();
		this.textRenderer = textRender;
		this.peerId = peerId;
		this.context = context;
		this.source = source;
		prefs = CacheStore.getInstance(context);
		DisplayMetrics metrics = new DisplayMetrics();
	}

	/**
	 * The list is copied, so later changes to the caller's list do not show until setMessages is
	 * called again.
	 */
	public void setMessages(List<HashMap<String, String>> data) {
		this.messages = new ArrayList<HashMap<String, String>>(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(final int index, View convertView, final ViewGroup vg) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dark_act_chat_item, null);
		}
		ImageView selfAvatarView = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_imv);
		ImageView otherAvatarView = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_imv);
		ImageView selfLogo = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_img);
		ImageView otherLogo = (ImageView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_img);
		TextView selfMsg = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_msg);
		TextView selfTipMsg = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_self_msg2);
		TextView otherMsg = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_msg);
		TextView otherTipMsg = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_other_msg2);
		TextView timeView = (TextView) ViewFinder.findCachedView(convertView, R.id.chat_item_tv_time);
		LinearLayout llHistory = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.chat_item_ll_history);
		llHistory.setVisibility(View.GONE); //默认不显示直接查看历史记录
		LinearLayout selfBgLayout = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.chat_item_self_bg);
		LinearLayout otherBgLayout = (LinearLayout) ViewFinder.findCachedView(convertView, R.id.chat_item_other_bg);
		// Backgrounds are reset on every bind because the tip and cheers branches below replace
		// them, and a recycled row would otherwise keep the old bubble.
		selfBgLayout.setBackgroundResource(R.drawable.text_bg_my_n);
		otherBgLayout.setBackgroundResource(R.drawable.text_bg_you_n);

		HashMap<String, String> message = messages.get(index);

		final ChatMessage chatMessage = ChatMessage.parse(message.get("a0404"));
		final String time = message.get("a0403");
		// Tapping the peer's avatar from any source other than fragmentChat or NotificationManager
		// finishes the hosting activity, which requires the context to be an Activity. From those
		// two sources it opens ActivityContactDetail with the peer as user.
		otherAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!source.equals("fragmentChat") && !source.equals("NotificationManager")){
					((Activity)context).finish();
				}else{
					Intent intent = new Intent(context,ActivityContactDetail.class);
					intent.putExtra("user",peerId);
					intent.putExtra("from","chatActivity");
					context.startActivity(intent);
				}

			}
		});

		// A time header shows above the first row, above a row whose predecessor has no timestamp,
		// and above a row more than three minutes after its predecessor. For 10:00:00 then
		// 10:03:01 the gap is 181,000 ms, above 180,000, so the header shows; a gap of exactly
		// 180,000 does not.
		boolean showTime = false;
		if (index > 0) {
			HashMap<String, String> lastMessage = messages.get(index - 1);
			String lastTime = lastMessage.get("a0403");

			if (time != null && lastTime == null) {
				long timestamp = Long.parseLong(time);
				showTime = true;
				timeView.setText(CommonUtils.formatRelativeDate(context,
						new Date(timestamp)));
			}
			if (lastTime != null && time != null) {
				long lastTimestamp = Long.parseLong(lastTime);
				long currentTimestamp = Long.parseLong(time);
				long timeInterval = currentTimestamp - lastTimestamp;
				if (timeInterval > 3 * 60 * 1000) {
					timeView.setText(CommonUtils.formatRelativeDate(context,
							new Date(currentTimestamp)));
					Log.i(TAG,"positiong" + index  + ";data.size() =" + messages.size());
					Long nowTime = new Date().getTime();
					Log.i(TAG,"nowTime" + nowTime + ";time =" + currentTimestamp + ";(nowTime - time) = " + (nowTime - currentTimestamp));
					// The history marker is considered only while the newest message is at most
					// three minutes old by the current clock, so on later binds after that window
					// the marker stays hidden.
					if((nowTime - Long.parseLong(messages.get(messages.size() - 1).get("a0403"))) > 3 * 60 * 1000){
						Log.i(TAG,"nowTime - time 大于");
						llHistory.setVisibility(View.GONE);
					}else{
						Log.i(TAG,"nowTime - time 小于");
						//这里处理两段历史消息暂时只显示最后一条下面加从这里查看历史记录
						if(index == messages.size() - 1){
							// The newest row keeps its index in this conversation's adapter so that
							// row keeps the marker on later binds. Index 0 cannot be remembered,
							// since 0 reads as unset.
							historyPosition = index;
							llHistory.setVisibility(View.VISIBLE);
						}
						// A remembered position keeps the marker on that row after newer messages
						// arrive, as long as the row still passes the gap test above.
						if(historyPosition != 0 && index == historyPosition){
							llHistory.setVisibility(View.VISIBLE);
						}
					}
					showTime = true;
				}
			}
		} else {
			// The first row always gets a header, and its timestamp must be present and numeric,
			// since it is parsed without a check.
			long timestamp = Long.parseLong(time);
			showTime = true;
			timeView.setText(CommonUtils.formatRelativeDate(context,
					new Date(timestamp)));
		}
		timeView.setVisibility(showTime ? View.VISIBLE : View.GONE);

		final String name = message.get("a0401");

		// Falls back to the raw a0404 text when the parsed message has no body.
		final String msgContent = (chatMessage.getBody() == null) ? message
				.get("a0404") : chatMessage.getBody();
		if (name.equals(userId)) {
			otherAvatarView.setVisibility(View.GONE);
			selfAvatarView.setVisibility(View.VISIBLE);
			selfBgLayout.setVisibility(View.VISIBLE);
			otherBgLayout.setVisibility(View.GONE);
			BitmapLoader.getInstance().displayImageWithTask(userId, selfAvatarView);
			Log.i(TAG,"message.getType() = " + chatMessage.getType());
			if (chatMessage.getType() == ChatMessage.MessageCallback.BIG_EMOTION) {
				selfMsg.setVisibility(View.GONE);
				selfTipMsg.setVisibility(View.GONE);
				selfLogo.setVisibility(View.VISIBLE);
				// Only a known code (not -1) sets an image, and the :emo:21: code is shown as
				// reminder text on a reminder background instead of as an image.
				int emotionid = EmotionManager.getEmotionResId(chatMessage.getBody());
				Log.i(TAG,"message.getBody() = " + chatMessage.getBody());
				if (emotionid != -1) {
					Log.i(TAG,"emotionId = " + emotionid);
					if(":emo:21:".equals(chatMessage.getBody())){
						selfLogo.setVisibility(View.GONE);
						selfTipMsg.setVisibility(View.VISIBLE);
						selfTipMsg.setText(context.getString(R.string.new_chat_remind));
						selfBgLayout.setBackgroundResource(R.mipmap.text_bg_remind_my_n);
					}else{
						selfLogo.setVisibility(View.VISIBLE);
						selfLogo.setImageResource(emotionid);
					}
				}
			} else if(chatMessage.getType() == ChatMessage.MessageCallback.CHESS) {
				selfLogo.setVisibility(View.GONE);
				selfMsg.setVisibility(View.GONE);
				selfTipMsg.setVisibility(View.VISIBLE);
				selfTipMsg.setText(msgContent);

				// Cheers messages pick a background by comparing the content with the localized
				// success and fail strings, so the text must match those resources exactly;
				// anything else gets the plain cheers bubble.
				if(context.getString(R.string.new_chat_cheers_success).equals(msgContent)){//干杯成功
					selfBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_complete_my_n);
				}else if(context.getString(R.string.new_chat_cheers_fail).equals(msgContent)){//干杯失败
					selfBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_fail_my_n);
				}else{
					selfBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_my_n);
				}
			}else{
				selfMsg.setVisibility(View.VISIBLE);
				selfTipMsg.setVisibility(View.GONE);
				selfLogo.setVisibility(View.GONE);
				// These three localized notices are drawn as tip text on the reminder background
				// instead of as a normal bubble.
				if (context.getString(R.string.str_waterRemind_fail_tip).equals(msgContent)
						|| context.getString(R.string.str_waterRemind_success_tip).equals(msgContent)
						|| context.getString(R.string.str_error_bluetooth_notconnect).equals(msgContent)) {
					selfTipMsg.setVisibility(View.VISIBLE);
					selfMsg.setVisibility(View.GONE);
					selfTipMsg.setText(msgContent);
					selfBgLayout.setBackgroundResource(R.mipmap.text_bg_remind_my_n);
				}else{
					String msg = chatMessage.getBody() == null ? message.get("a0404") : chatMessage.getBody();
					// The plain text is set first, then textRenderer.display is given the same
					// content and the handler.
					selfMsg.setText(msg);
					textRenderer.display(selfMsg, msgContent, handler);
				}
			}
		} else {
			otherAvatarView.setVisibility(View.VISIBLE);
			selfAvatarView.setVisibility(View.GONE);
			selfBgLayout.setVisibility(View.GONE);
			otherBgLayout.setVisibility(View.VISIBLE);
			// The peer's text is set before the type check, so the text view already holds the
			// body even when a later branch hides it.
			String msg = chatMessage.getBody() == null ? message.get("a0404") : chatMessage.getBody();
			otherMsg.setText(msg);// 设置消息内容
			BitmapLoader.getInstance().displayImageWithTask(peerId, otherAvatarView);
			if (chatMessage.getType() == ChatMessage.MessageCallback.BIG_EMOTION) { //大表情
				Logger.getInstance().info("chatsomeone ---> 嘿逗表情");
				otherMsg.setVisibility(View.GONE);
				otherTipMsg.setVisibility(View.GONE);
				otherLogo.setVisibility(View.VISIBLE);
				// Same emoticon handling as on the outgoing side, using the peer-side reminder
				// background.
				int emotionid = EmotionManager.getEmotionResId(chatMessage.getBody());
				if (emotionid != -1) {
					if(":emo:21:".equals(chatMessage.getBody())){
						otherLogo.setVisibility(View.GONE);
						otherTipMsg.setVisibility(View.VISIBLE);
						otherTipMsg.setText(context.getString(R.string.new_chat_remind));
						otherBgLayout.setBackgroundResource(R.mipmap.text_bg_remind_you_n);
					}else{
						otherLogo.setVisibility(View.VISIBLE);
						otherLogo.setImageResource(emotionid);
					}
				}
			} else if(chatMessage.getType() == ChatMessage.MessageCallback.CHESS){ //干杯消息
				Logger.getInstance().info("chatsomeone ---> 干杯消息");
				otherMsg.setVisibility(View.GONE);
				otherTipMsg.setVisibility(View.VISIBLE);
				otherLogo.setVisibility(View.GONE);
				otherTipMsg.setText(msgContent);
				// Same cheers background choice as for outgoing messages, using the peer-side
				// images.
				if(context.getString(R.string.new_chat_cheers_success).equals(msgContent)){//干杯成功
					otherBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_complete_you_n);
				}else if(context.getString(R.string.new_chat_cheers_fail).equals(msgContent)){//干杯失败
					otherBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_fail_you_n);
				}else{
					otherBgLayout.setBackgroundResource(R.mipmap.text_bg_cheers_you_n);
				}
			}else {  //文本消息
				Logger.getInstance().info("chatsomeone ---> 文本消息");
				otherMsg.setVisibility(View.VISIBLE);
				otherTipMsg.setVisibility(View.GONE);
				otherLogo.setVisibility(View.GONE);
				if (context.getString(R.string.str_waterRemind_fail_tip).equals(msgContent)
						|| context.getString(R.string.str_waterRemind_success_tip).equals(msgContent)
						|| context.getString(R.string.str_error_bluetooth_notconnect).equals(msgContent)) {
					otherTipMsg.setVisibility(View.VISIBLE);
					otherMsg.setVisibility(View.GONE);
					otherTipMsg.setText(msgContent);
					otherBgLayout.setBackgroundResource(R.mipmap.text_bg_remind_you_n);
				}else{
					// Unlike the outgoing branch, no setText runs here, because the text was
					// already set above.
					textRenderer.display(otherMsg, msgContent, handler);
				}
			}
		}
		return convertView;
	}
}
