/*
 * Handles incoming XMPP presence packets for the signed-in account and mirrors them into the local
 * database, then broadcasts through the base class so other components can reload. Subscription
 * requests are answered at once for existing roster entries or stored as pending add-request rows
 * in table a01. Removals, acceptances and refusals update the roster type and add a chat notice
 * through insertMsg. Online and offline changes update table a05.
 */
package com.welnovik.heydo.listener;

import android.content.ContentValues;
import android.content.Context;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.db.DbHelper;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.HdIMUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 在线状况监听
 */
public class PresenceListener extends AbsPacketListener {

	public PresenceListener(Context context) {
		super(context);
	}

	/**
	 * With a listener registered under this filter, only Presence packets reach processPacket, so
	 * the cast below succeeds.
	 */
	public static final PacketFilter PACKET_FILTER = new PacketTypeFilter(
			Presence.class);

	@Override
	public void processPacket(Packet packet) {
		// Every row written here is keyed by the current user, so nothing is stored while
		// AccountManager has no account.
		if (AccountManager.getInstance(mContext).getJid() == null) {
			return;
		}
		try {
			Presence presence = (Presence) packet;
			// These are the base columns for a new a01 row: owner jid, escaped sender and MSG
			// type. They are inserted only in the subscribe branch, and a0104 is overwritten
			// first.
			ContentValues values = new ContentValues();
			values.put("a0101", AccountManager.getInstance(mContext)
					.getJid());
			values.put("a0102",
					StringUtils.escapeUserResource(presence.getFrom()));
			values.put("a0104",
					Table01Contract.MessageType.MSG.getCode());

			Map<String, String> params = new HashMap<String, String>();
			params.put("from", packet.getFrom());
			if (presence.getType().equals(Presence.Type.subscribe)) { // 对方请求添加我
				// A sender already in the roster is answered with subscribed at once, and nothing
				// is stored. If the roster lookup throws, the trace is printed and the request
				// falls through to be stored as pending.
				try {
					RosterEntry entry = XmppManager.getInstance().getConnection().getRoster().getEntry(packet.getFrom());
					if (entry != null) {
						Presence subscribed = new Presence(Presence.Type.subscribed);
						subscribed.setTo(packet.getFrom());
						XmppManager.getInstance().getConnection().sendPacket(subscribed);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Looks up pending add-request rows, those with a0105 = 0, from this sender for
				// the current account, matching the raw from address.
				List<HashMap<String, String>> rows = DbHelper.getInstance(
						mContext).query(
						"a01",
						new String[] { "_id" },
						"a0101"
								+ "='"
								+ AccountManager.getInstance(mContext).getJid()
								+ "' AND "
								+ "a0102"
								+ "=? AND "
								+ "a0104"
								+ "=? AND "
								+ "a0105" + "=0",
						new String[] {
								presence.getFrom(),
								Table01Contract.MessageType.ENTRY_ADD_REQUEST
										.toString() }, null);
				// Exactly one match counts as a repeated request, so only its a0107 time is
				// refreshed to the local clock. Zero or several matches insert a new pending row
				// instead; a first request from a contact gives zero rows and one insert.
				if (rows.size() == 1) {
					HashMap<String, String> row = rows.get(0);
					ContentValues msgValues = new ContentValues();
					msgValues.put("a0107",
							System.currentTimeMillis()); // 本地时刻
					DbHelper.getInstance(mContext).update(
							"a01",
							msgValues,
							"_id"
									+ "="
									+ Long.parseLong(row
											.get("_id")), null); // 重复添加好友
					broadcast("notify:update:msg:recv:or:sent", params);
				} else {
					values.put("a0103", mContext.getResources()
							.getString(R.string.str_entry_add_request));
					values.put(
							"a0104",
							Table01Contract.MessageType.ENTRY_ADD_REQUEST
									.getCode());
					values.put("a0105", 0);
					DbHelper.getInstance(mContext).insert("a01", values); // 接到消息
					broadcast("notify:update:msg:recv:or:sent", params);
				}
			} else {
				if (presence.getType() == Presence.Type.unsubscribe) { // 对方将我删除
					// The removal is acknowledged with unsubscribed before any local cleanup, so
					// it is still sent if a later database step throws.
					Presence unsubscribed = new Presence(Presence.Type.unsubscribed);
					unsubscribed.setTo(StringUtils.escapeUserResource(presence.getFrom()));
					XmppManager.getInstance().getConnection().sendPacket(unsubscribed);
					
					// 删除原来的本地请求
					List<HashMap<String, String>> rows = DbHelper.getInstance(
							mContext).query(
							"a01",
							new String[] { "_id" },
							"a0101"
									+ " like '"
									+ AccountManager.getInstance(mContext).getJid()
									+ "' AND "
									+ "a0102"
									+ "=? AND "
									+ "a0104"
									+ "=? AND "
									+ "a0105" + "=0",
							new String[] {
									presence.getFrom(),
									Table01Contract.MessageType.ENTRY_ADD_REQUEST
											.toString() }, null);
					// Each matching pending request is deleted by its _id; an empty result deletes
					// nothing.
					for (HashMap<String, String> row : rows) {
						DbHelper.getInstance(mContext).delete(
								"a01",
								"_id" + "="
										+ Long.parseLong(row.get("_id")), null);
					}
					HdIMUtils.updateRosterType(mContext, packet.getFrom(),
							RosterPacket.ItemType.none);
					// 插入消息记录
					insertMsg(packet.getFrom(), packet.getTo(), mContext.getResources()
									.getString(R.string.str_entry_delete));
					Logger.getInstance().debug(packet.getFrom() + "将我删除");
					broadcast("notify:reload:roster:entries", null);
				} else if (presence.getType() == Presence.Type.subscribed) { // 好友关系建立完成(对方接受我的请求)
					// Acceptance stores a chat notice, marks the roster item type as from and
					// refreshes the contact's presence. It then sends two broadcasts, one for
					// messages and one for the roster.
					insertMsg(
							StringUtils.escapeUserResource(packet.getFrom()),
							StringUtils.escapeUserResource(packet.getTo()),
							mContext.getResources().getString(R.string.str_entry_add_accept));
					HdIMUtils.updateRosterType(mContext,
							StringUtils.escapeUserResource(packet.getFrom()),
							RosterPacket.ItemType.from);
					HdIMUtils
							.updatePresenceType(mContext,
									StringUtils.escapeUserResource(presence
											.getFrom()));// 发消息之后，要更新他的上下线状态
					broadcast("notify:update:msg:recv:or:sent", params);
					broadcast("notify:reload:roster:entries", null);
				} else if (presence.getType() == Presence.Type.unsubscribed) { // 拒绝我的好友请求
					RosterEntry entry = XmppManager.getInstance().getConnection().getRoster().getEntry(presence.getFrom());
					// A refusal is recorded only when the roster entry exists with type from;
					// otherwise the packet is dropped without any broadcast.
					if (entry != null && entry.getType().equals(RosterPacket.ItemType.from)) {
						insertMsg(
								StringUtils.escapeUserResource(packet.getFrom()),
								StringUtils.escapeUserResource(packet.getTo()),
								mContext.getResources().getString(R.string.str_entry_add_refuse));
						broadcast("notify:update:msg:recv:or:sent", params);
					}
				} else if (presence.getType() == Presence.Type.available
						|| presence.getType() == Presence.Type.unavailable) { // 上下线
					Logger.getInstance().infoFormat(
							"%s is %s",
							presence.getFrom(),
							presence.getType() == Presence.Type.unavailable ? "下线"
									: "上线");
					if (!StringUtils.escapeUserResource(
							presence.getFrom()).equals(
							AccountManager.getInstance(mContext).getJid()))
					{ // 自己除外
						// The status text is unavailable or online. The update touches every a05
						// row whose a0501 equals the escaped sender, and no row when the contact
						// is unknown.
						ContentValues statusValues = new ContentValues();
						if (presence.getType() == Presence.Type.unavailable) {
							statusValues.put("a0503", "unavailable");
						} else {
							statusValues.put("a0503", "online");
						}
						DbHelper.getInstance(mContext)
								.update("a05",
										statusValues,
										"a0501" + "=?",
										new String[] { StringUtils
												.escapeUserResource(presence
														.getFrom()) });
						broadcast("notify:reload:roster:entries", null);
					}
				} 
			}
		} catch (Exception e) {
			// Any failure, including database or send errors, is only printed. Steps already done
			// earlier in the branch stay in place.
			e.printStackTrace();
		}
	}

	/**
	 * Stores a text notice as a chat message from one jid to another. The current time in
	 * milliseconds, as a string, becomes the message id a0403. The text is wrapped in a
	 * ChatMessage whose toString fills a0404, and HdIMUtils.insertMsg receives both. Two calls in
	 * the same millisecond get the same id. Exceptions are printed, not rethrown.
	 */
	public void insertMsg(String from, String to, String text) {
		try {
			ContentValues msgValues = new ContentValues();
			msgValues.put("a0401", from);
			msgValues.put("a0402", to);
			String mid = String.valueOf(System.currentTimeMillis());
			msgValues.put("a0403", mid);
			ChatMessage hdMessage = new ChatMessage();
			hdMessage.setBody(text);
			msgValues.put("a0404", hdMessage.toString());

			HdIMUtils.insertMsg(mContext, msgValues, hdMessage, from, to, mid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
