/*
 * Sends XMPP chat messages and keeps local tables in step with them. sendMsg sends on the
 * AsyncHelper thread, then insertMsg stores the message in a04 and either updates the peer's
 * single CHAT_RECORD row in a01 or creates one through insertNewChatRecordConversation, and
 * finally a broadcast announces the change. Other helpers delete a peer's messages or conversation
 * rows for the current account JID, copy roster relation types into a03, and send intents built
 * from string maps. Most database failures are caught and ignored, so callers get no error signal
 * from them.
 */
package com.welnovik.heydo.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.db.DbHelper;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.RosterPacket;

public class HdIMUtils {

	private static final String TAG = "HdIMUtils";

	private HdIMUtils() {

	}

	public static void sendMsg(final Context mContext, final String from, final String to, final String msg, final ChatMessage.MessageCallback type) {

		// The caller returns at once; because AsyncHelper has one thread, sends and stores happen
		// in call order, and failures are only printed.
		AsyncHelper.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				Message message = new Message();
				message.setBody(msg);
				message.setFrom(from);
				message.setTo(to);
				Logger.getInstance().info("send msg :" + message.toXML());

				try {
					
					Connection con = XmppManager.getInstance().getConnection();
					// The packet is sent before anything is stored, so if sending throws, nothing
					// is stored and no broadcast goes out.
					con.sendPacket(message);

					ContentValues cv = new ContentValues();
					cv.put("a0401", from);
					cv.put("a0402", to);
					Long currentTime = System.currentTimeMillis();
					ChatMessage imMsg = new ChatMessage();

					imMsg.setBody(msg);
					imMsg.setType(type);

					if (ChatMessage.MessageCallback.CHESS.equals(imMsg.getType())) {
						cv.put("a0404", message.getBody());
					} else {
						cv.put("a0404", message.getBody());
					}

					// Milliseconds as a string, used both as the message time in a0403 and as the
					// conversation time passed to insertMsg.
					String time = String.valueOf(currentTime);
					cv.put("a0403", time);
					insertMsg(mContext, cv, imMsg, message.getFrom(), message.getTo(), time);
					// insertMsg swallows its own failures, so this broadcast goes out even if
					// storing failed.
					mContext.sendBroadcast(new Intent("notify:update:msg:recv:or:sent"));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 删除聊天记录
	 * 
	 * @param context
	 * @param to
	 * @throws Exception
	 */
	public static void deleteChatRecord(Context context, String to) throws Exception {

		String mMeId = AccountManager.getInstance(context).getJid();
		to = StringUtils.escapeUserResource(to);

		try {

			// Deletes messages in both directions: me to peer and peer to me.
			DbHelper.getInstance(context).delete("a04",
					"(a0401=? and a0402=?) or (a0401=? and a0402=?)",
					new String[] { String.valueOf(mMeId), String.valueOf(to), String.valueOf(to), String.valueOf(mMeId) });

		} catch (Exception e) {
			
			throw e;

		}

	}

	/**
	 * 删除聊天
	 * 
	 * @param context
	 * @param to
	 * @throws Exception
	 */
	public static void deleteConversation(Context context, String to) throws Exception {

		String mMeId = AccountManager.getInstance(context).getJid();
		to = StringUtils.escapeUserResource(to);
		Cursor c = null;
		try {
			// LIKE with a trailing % matches by prefix, so "b@x" also removes rows for
			// "b@x/phone", and the account JID is matched the same way.
			DbHelper.getInstance(context).delete("a01", "a0102 like ? and a0101 like ?", new String[] { to + "%", mMeId + "%" });

		} catch (Exception e) {

			throw e;

		} finally {

			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 
	 * 方法: 更新好友关系类型<br>
	 * 
	 * @param context
	 * @param to
	 */
	public static void updatePresenceType(Context context, String to) {

		String mMeId = AccountManager.getInstance(context).getJid();
		to = StringUtils.escapeUserResource(to);

		Cursor c = null;

		try {

			List<HashMap<String, String>> list = DbHelper.getInstance(context).query("a03", new String[] { "_id" },
					"a0301=? and a0305=?", new String[] { to, mMeId }, null);

			// Rows change only when matching a03 rows exist, the connection is connected and
			// authenticated, and the roster has an entry for the peer; otherwise nothing happens.
			if (list.size() > 0) {

				XMPPConnection con = XmppManager.getInstance().getConnection();
				if (con != null && con.isConnected() && con.isAuthenticated()) {
					RosterEntry fromRosterEntry = con.getRoster().getEntry(to);

					if (fromRosterEntry == null) {
						return;
					}

					for (HashMap<String, String> item : list) {

						ContentValues cv = new ContentValues();
						cv.put("a0303", fromRosterEntry.getType().toString());

						// _id is parsed as a long before it is joined into the clause; a
						// non-numeric id throws, and the empty catch ignores it.
						DbHelper.getInstance(context).update("a03", cv, "_id=" + Long.parseLong(item.get("_id")), null);
					}
				}
			}

		} catch (Exception e) {

		} finally {

			if (c != null) {
				c.close();
			}
		}

	}

	public static void insertMsg(final Context mContext, ContentValues msg, ChatMessage imMsg, String from, String to, String time) {

		new Logger(TAG).info("from=" + from);
		ContentValues contentValues = new ContentValues();
		try {
			
			// The message row is written first, and the conversation row is updated after it.
			DbHelper.getInstance(mContext).insert("a04", msg);

			new Logger(TAG).info("insertMsg" + imMsg.toString());

			String me = AccountManager.getInstance(mContext).getJid();
			// owner is the peer. Example: with me "a@x", from "a@x" and to "b@x", owner becomes
			// "b@x" and the message counts as outgoing.
			String owner = from;

			if (owner.equals(me))
				owner = to;
			String selection = "a0101=? AND a0102=? and a0104=?";
			String[] selectionArgs = { AccountManager.getInstance(mContext).getJid(), owner, Table01Contract.MessageType.CHAT_RECORD.toString() };

			List<HashMap<String, String>> list = DbHelper.getInstance(mContext).query("a01", new String[] { "_id", "a0105" }, selection, selectionArgs, null);

			// Only exactly one matching row is updated; zero or several matches create a new
			// conversation row.
			if (list.size() == 1) {

				Map<String, String> item = list.get(0);

				// An outgoing message resets a0105 to 0, and an incoming one adds 1: a stored "3"
				// becomes 4, while a missing or non-numeric value counts as 0 and becomes 1.
				if (owner.equals(to)) {
					contentValues.put("a0105", 0);
				} else {

					long num = 0;
					try {

						num = Long.parseLong(item.get("a0105"));

					} catch (NumberFormatException e) {

					}
					contentValues.put("a0105", num + 1);
				}

				// a0106 takes the message time and a0107 takes the time of this update.
				contentValues.put("a0106", time);
				contentValues.put("a0107", System.currentTimeMillis());

				// Chess and big-emotion messages show a fixed resource string instead of their
				// body.
				if (ChatMessage.MessageCallback.CHESS.equals(imMsg.getType())) {
					contentValues.put("a0103", mContext.getResources().getString(R.string.str_msg_chess));
				} else if (ChatMessage.MessageCallback.BIG_EMOTION.equals(imMsg.getType())) {
					contentValues.put("a0103", mContext.getResources().getString(R.string.str_msg_big_emotion));
				} else {
					contentValues.put("a0103", imMsg.getBody());
				}

				DbHelper.getInstance(mContext).update("a01", contentValues, "_id=" + item.get("_id"), null);
			} else {

				// outgoing is true when the peer is the recipient, so the new row starts a0105 at
				// 0.
				insertNewChatRecordConversation(mContext, imMsg, owner, time, owner.equals(to));
			}

		} catch (Exception e) {
			
		}

	}

	/**
	 * insert a new ChatRecord into db
	 * 
	 * @param msg
	 * @param from
	 */
	public static void insertNewChatRecordConversation(Context mContext, ChatMessage msg, String from) {

		// With no explicit time and outgoing false, the time comes from the message extras, and
		// a0105 depends only on the JID checks.
		insertNewChatRecordConversation(mContext, msg, from, null, false);
	}

	private static void insertNewChatRecordConversation(Context mContext, ChatMessage msg, String from, String time, boolean outgoing) {

		try {

			Logger.getInstance().info("insertNewChatRecordConversation" + msg.toString());
			ContentValues contentValues = new ContentValues();
			contentValues.put("a0101", AccountManager.getInstance(mContext).getJid());
			contentValues.put("a0102", from);
			if (ChatMessage.MessageCallback.BIG_EMOTION.equals(msg.getType())) {
				contentValues.put("a0103", mContext.getResources().getString(R.string.str_msg_big_emotion));
			} else if (ChatMessage.MessageCallback.CHESS.equals(msg.getType())) {
				contentValues.put("a0103", mContext.getResources().getString(R.string.str_msg_chess));
			} else {
				contentValues.put("a0103", msg.getBody());
			}
			// a0106 is set from the given time, or else only when the message params hold a "time" entry.
			if (time == null) {
				time = msg.getExtras().get("time");
			}
			if (time != null) {
				contentValues.put("a0106", time);
			}
			contentValues.put("a0104", Table01Contract.MessageType.CHAT_RECORD.toString());
			// a0105 starts at 0 for an outgoing message, when from begins with the current user, or
			// is a conference JID whose resource equals the user name. Otherwise it starts at 1.
			if (outgoing || from.startsWith(AccountManager.getInstance(mContext).getJid()) || (from.contains("conference") && StringUtils.getJidResouce(from).equals(AccountManager.getInstance(mContext).getUserName()))) {
				contentValues.put("a0105", 0);
			} else {
				contentValues.put("a0105", 1);
			}
			// Insert failures are ignored, so no row may be created and the caller is not told.
			DbHelper.getInstance(mContext).insert("a01", contentValues);
		} catch (Exception e) {
			
		}
	}

	/**
	 * 更新好友关系类型
	 * 
	 * @param type
	 */
	public static void updateRosterType(Context mContext, String user, RosterPacket.ItemType type) {

		try {

			ContentValues contentValues = new ContentValues();
			contentValues.put("a0303", type.toString());

			// Writes the type to every a03 row for this user under the current account; failures
			// are ignored.
			DbHelper.getInstance(mContext).update("a03", contentValues, "a0301=? and a0305=?",
					new String[] { StringUtils.escapeUserResource(user), AccountManager.getInstance(mContext).getJid() });

		} catch (Exception e) {
			
		}
	}

	public static void broadcast(Context context, String action, Map<String, String> map) {

		Intent intent = new Intent(action);

		// Each map entry becomes a string extra; a null map sends the bare action.
		if (map != null) {
			Set<String> set = map.keySet();
			for (String k : set) {

				intent.putExtra(k, map.get(k));
			}
		}

		context.sendBroadcast(intent);

	}

}
