/*
 * Static helpers that keep the app's local chat tables in step with XMPP traffic through
 * DatabaseManager. sendMessage sends a Smack message on AsyncExecutor, then saveMessage inserts
 * the message into a04 and updates or creates the matching a01 conversation row via
 * insertNewConversation, after which a broadcast is sent. The delete methods remove a04, a01 and
 * a03 rows for one peer and the logged-in account from AccountManager, and the presence methods
 * copy roster types into a03's a0303. Filters are assembled as SQL strings, and each quoted value
 * first passes through escapeSql or escapeLike.
 */
package com.welnovik.heydo.tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.ChatMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatUtils {
    private static final String TAG = "HdIMUtils";


    /**
     * Only static members are offered; the private constructor stops instances from being made.
     */
    private ChatUtils() {
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubling each quote keeps the value inside its '...' literal, e.g. O'Neil becomes
        // O''Neil; null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    // Escapes a value for a LIKE pattern used with escape '\'
    private static String escapeLike(String value) {
        // Quote doubling runs first, and backslashes must be doubled before % and _ are prefixed,
        // or the newly added backslashes would be doubled too; e.g. a_b@h becomes a\_b@h, so the
        // underscore matches only itself instead of any single character.
        return value == null ? null : escapeSql(value).replace("\\", "\\\\")
                .replace("%", "\\%").replace("_", "\\_");
    }

    /**
     * Looks up a0302 of the a03 row whose a0301 is jid and whose a0305 is the logged-in jid. The
     * first row wins if several match, and an empty string comes back when none does or the query
     * returns null.
     */
    public static String getRosterName(Context context, String jid) {
        String loginuser = AccountManager.getInstance(context).getJid();
        List<HashMap<String, String>> map = DatabaseManager.getInstance(context).query("a03", new String[]{"a0302"},
                "a0305='" + escapeSql(loginuser) + "' and a0301='" + escapeSql(jid) + "'", null,
                null);
        if (null != map && map.size() > 0) {
            return map.get(0).get("a0302");
        }
        return "";
    }

    public static void sendMessage(final Context context, final String toJid,
                                   final String fromJid, final String body,
                                   final ChatMessage.MessageCallback callback) {
        // The send and the database writes run on AsyncExecutor, so the method returns at once and
        // the caller gets no result. callback is only stored as the ChatMessage type, which later
        // picks the preview text in saveMessage.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                message.setBody(body);
                message.setFrom(toJid);// 对方jid
                // The packet carries toJid as from and fromJid as to. The same two go into a0401
                // and a0402 and on to saveMessage as user and reader.
                message.setTo(fromJid);
                Logger.getInstance().info("send msg :" + message.toXML());
                org.jivesoftware.smack.XMPPConnection connection = null;
                try {
                    connection = XmppManager.getInstance().getConnection();
                    // The packet is sent before anything is stored, so if getConnection returns
                    // null or sendPacket throws, the catch below is reached and no a04 row, a01
                    // change or broadcast happens.
                    connection.sendPacket(message);
                    ContentValues values = new ContentValues();
                    values.put("a0401", toJid);
                    values.put("a0402", fromJid);
                    Long now = System.currentTimeMillis();
                    ChatMessage chatMessage = new ChatMessage();
                    chatMessage.setBody(body);
                    chatMessage.setType(callback);
                    if (ChatMessage.MessageCallback.CHESS.equals(chatMessage.getType())) {
                        values.put("a0404", message.getBody());
                    } else {
                        values.put("a0404", message.getBody());
                    }
                    // One timestamp string is used for the message's a0403 and the conversation's
                    // a0106, so both rows carry the same send time.
                    String time = String.valueOf(now);
                    values.put("a0403", time);
                    saveMessage(context, values, chatMessage, message.getFrom(),
                            message.getTo(), time);
                    // 执行完插入操作后，通知发送广播刷新UI
                    context.sendBroadcast(new Intent("notify:update:msg:recv:or:sent").putExtra("from", message.getFrom()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void deleteChatRecord(Context context, String toJid)
            throws Exception {
        // Removes the a04 rows between the logged-in jid and the bare toJid in both directions as
        // a0401/a0402 pairs. Only exact values match, so rows stored with a resource on either
        // side remain.
        String loginuser = AccountManager.getInstance(context).getJid();
        try {
            toJid = JidUtils.removeResourceSuffix(toJid);
            Log.i("ActivityContactDetail", "deleteChatRecord");
            DatabaseManager
                    .getInstance(context)
                    .delete("a04",
                            "(a0401='" + escapeSql(loginuser) + "' and a0402='" + escapeSql(toJid) + "') or (a0401='" + escapeSql(toJid) + "' and a0402='" + escapeSql(loginuser) + "')",
                            null);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Besides exact matches, this also removes a01 rows whose a0102 or a0101 are these jids with a
     * resource appended.
     */
    public static void deleteConversation(Context context, String toJid)
            throws Exception {
        // Stripping the resource from toJid first means a call with bob@host/phone still matches
        // rows stored as bob@host or bob@host/tablet through the LIKE clause.
        String loginuser = AccountManager.getInstance(context).getJid();
        Cursor cursor = null;
        try {
            toJid = JidUtils.removeResourceSuffix(toJid);
            Log.i("ActivityContactDetail", "deleteConversation");
            // Both sides use an escaped LIKE prefix plus /%, e.g. account a_b@h gives like
            // 'a\_b@h/%' escape '\', so a prefix match needs a slash right after the full jid.
            DatabaseManager
                    .getInstance(context)
                    .delete("a01",
                            "(a0102='" + escapeSql(toJid) + "' or a0102 like '" + escapeLike(toJid) + "/%' escape '\\') and (a0101='" + escapeSql(loginuser) + "' or a0101 like '" + escapeLike(loginuser) + "/%' escape '\\')",
                            null);
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteRoster(Context context, String toJid)
            throws Exception {
        // Same matching as deleteConversation, applied to a03: the peer is compared with a0301 and
        // the account with a0305, each exactly or with any /resource suffix.
        String loginuser = AccountManager.getInstance(context).getJid();
        Cursor cursor = null;
        try {
            toJid = JidUtils.removeResourceSuffix(toJid);
            Log.i("ActivityContactDetail", "deleteRoster");
            DatabaseManager
                    .getInstance(context)
                    .delete("a03",
                            "(a0301='" + escapeSql(toJid) + "' or a0301 like '" + escapeLike(toJid) + "/%' escape '\\') and (a0305='" + escapeSql(loginuser) + "' or a0305 like '" + escapeLike(loginuser) + "/%' escape '\\')",
                            null);
        } catch (Exception e) {
            throw e;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void syncRosterPresence(Context context, String toJid) {
        // Copies the live Smack roster type of toJid into a0303 of each matching a03 row. This
        // happens only when such rows exist, the connection is connected and authenticated, and
        // the roster holds an entry; otherwise nothing changes.
        String loginuser = AccountManager.getInstance(context).getJid();
        List<HashMap<String, String>> maps = null;
        Cursor cursor = null;
        try {
            toJid = JidUtils.removeResourceSuffix(toJid);
            maps = DatabaseManager.getInstance(context).query(
                    "a03",
                    new String[]{"_id"},
                    "a0301='" + escapeSql(toJid) + "' and a0305='" + escapeSql(loginuser) + "'",
                    null, null);
            if (maps.size() > 0) {
                org.jivesoftware.smack.XMPPConnection con = XmppManager.getInstance().getConnection();
                if (con != null && con.isConnected() && con.isAuthenticated()) {
                    org.jivesoftware.smack.RosterEntry entry = con.getRoster().getEntry(toJid);
                    if (entry != null) {
                        for (HashMap<String, String> map : maps) {
                            ContentValues values = new ContentValues();
                            values.put("a0303", entry.getType().toString());
                            DatabaseManager.getInstance(context).update("a03",
                                    values,
                                    "_id=" + Long.parseLong(map.get("_id")), null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void deleteContactData(Context ctx, String userJid) {
        // Unlike the other delete methods, this is neither scoped to the logged-in account nor
        // stripped of resources: every a04 row with userJid on either side is removed, plus the
        // a01 rows whose a0101 equals userJid.
        DatabaseManager.getInstance(ctx).delete("a04",
                "a0401='" + escapeSql(userJid) + "' or " +
                        "a0402='" + escapeSql(userJid) + "'", null);
        DatabaseManager.getInstance(ctx).delete("a01",
                "a0101='" + escapeSql(userJid) + "'", null);
    }

    public static void saveMessage(Context context, ContentValues values, ChatMessage message, String user, String reader, String time) {
        // The message row is inserted first, then the a01 summary for the pair of own jid and the
        // other party is brought up to date.
        String myJid = AccountManager.getInstance(context).getJid();
        Log.d("HdIMUtils", "-----插入消息----values=" + values.toString() + "   \n-----" + message.toString());

        try {
            DatabaseManager.getInstance(context).insert("a04", values);
            Logger.getInstance().infoFormat("HdIMUtils",
                    "insertMsg" + message.toString());
            // When user is the logged-in jid it is replaced by reader, so a message from the own
            // account is filed under the other party. In that case user then equals reader below,
            // and the a0105 count is set to 0.
            if (user.equals(myJid)) {
                user = reader;
            }
            List<HashMap<String, String>> maps = DatabaseManager
                    .getInstance(context)
                    .query("a01",
                            new String[]{"_id", "a0105"},
                            "a0101='" + escapeSql(AccountManager.getInstance(context).getJid()) + "' AND a0102='"
                                    + escapeSql(user) + "' and a0104=?",
                            new String[]{Table01Contract.MessageType.CHAT_RECORD.toString()}, null);

            // Exactly one CHAT_RECORD row for own jid and user is updated in place; no row, or
            // more than one, leads to insertNewConversation instead.
            if (maps.size() == 1) {
                HashMap<String, String> map = maps.get(0);
                ContentValues value1 = new ContentValues();
                if (user.equals(reader)) {
                    value1.put("a0105", 0);
                } else {
                    // A missing or non-numeric a0105 counts as 0. With isTipSound on (the
                    // default), a count of 3 becomes 4; with it off, the count stays 3.
                    long oldcount = 0;
                    try {
                        oldcount = Long.parseLong(map.get("a0105"));
                    } catch (NumberFormatException e) {

                    }
                    if (CacheStore.getInstance(context).getBooleanOrDefault("isTipSound", true)) {
                        value1.put("a0105", oldcount + 1);
                    } else {
                        value1.put("a0105", oldcount);
                    }

                }
                // a0106 takes the message time string passed in, while a0107 records when this
                // update ran.
                value1.put("a0106", time);
                value1.put("a0107", System.currentTimeMillis());

                // The preview text a0103 is a fixed resource string for CHESS and BIG_EMOTION
                // messages and the raw body for any other type.
                if (ChatMessage.MessageCallback.CHESS.equals(message.getType())) {
                    value1.put("a0103",  context.getResources().getString(R.string.str_msg_chess));
                } else if (ChatMessage.MessageCallback.BIG_EMOTION.equals(message.getType())) {
                    // 喝水提醒的大表情使用单独的提示文字
                    if (message.getBody().equals(":emo:21:")) {
                        value1.put("a0103",  context.getResources().getString(R.string.str_msg_water_remind));
                    } else {
                        value1.put("a0103",  context.getResources().getString(R.string.str_msg_big_emotion));
                    }
                } else {
                    value1.put("a0103", message.getBody());
                }
                DatabaseManager.getInstance(context).update("a01", value1,
                        "_id=" + map.get("_id"), null);
            } else {
                // insertNewConversation sets its own starting a0105, so when user equals reader, a
                // second update forces that count back to 0. This update matches with bound
                // arguments rather than escaped literals.
                insertNewConversation(context, message, user);
                if (user.equals(reader)) {
                    ContentValues value2 = new ContentValues();
                    value2.put("a0105", 0);
                    DatabaseManager.getInstance(context).update("a01", value2,
                            "a0101=? AND a0102=? and a0104=?",
                            new String[]{myJid, user, Table01Contract.MessageType.CHAT_RECORD.toString()});
                }
            }
        } catch (Exception e) {

        }
    }

    public static void insertNewConversation(Context context,
                                             ChatMessage message, String user) {
        // Creates the a01 CHAT_RECORD row for user with a preview, a time and a starting a0105.
        // Here BIG_EMOTION always gets str_msg_big_emotion, with no separate text for the body
        // that saveMessage singles out. Any exception is dropped, so a failed insert leaves no row
        // and no log.
        try {
            Logger.getInstance().info("insertNewChatRecordConversation" + message.toString());
            ContentValues value1 = new ContentValues();
            value1.put("a0101", AccountManager.getInstance(context).getJid());
            value1.put("a0102", user);
            if (ChatMessage.MessageCallback.BIG_EMOTION.equals(message.getType())) {
                value1.put("a0103",  context.getResources().getString(R.string.str_msg_big_emotion));
            } else if (ChatMessage.MessageCallback.CHESS.equals(message.getType())) {
                value1.put("a0103",  context.getResources().getString(R.string.str_msg_chess));
            } else {
                value1.put("a0103", message.getBody());
            }

            // A time extra on the message wins; without one, the current millis are stored as a
            // string, like the extra.
            String time = message.getExtras().get("time");
            if (time != null) {
                value1.put("a0106", time);
            } else {
                value1.put("a0106", String.valueOf(System.currentTimeMillis()));
            }
            value1.put("a0104", Table01Contract.MessageType.CHAT_RECORD.toString());
            if (user.startsWith(AccountManager.getInstance(context).getJid())
                    || (user.contains("conference") && JidUtils
                    .getResourcePart(user).equals(
                            AccountManager.getInstance(context).getUserName()))) {
                value1.put("a0105", 0);
            } else {
                value1.put("a0105", 1);
            }
            DatabaseManager.getInstance(context).insert("a01", value1);
        } catch (Exception e) {
        }
    }

    public static void updateRosterPresence(Context context, String user,
                                            org.jivesoftware.smack.packet.RosterPacket.ItemType mode) {
        // Writes mode's string form into a0303 of the a03 rows for user's bare jid under the
        // logged-in account; any exception is swallowed.
        try {
            ContentValues values = new ContentValues();
            values.put("a0303", mode.toString());
            DatabaseManager.getInstance(context).update(
                    "a03",
                    values,
                    "a0301='" + escapeSql(JidUtils.removeResourceSuffix(user))
                            + "' and a0305='"
                            + escapeSql(AccountManager.getInstance(context).getJid()) + "'",
                    null);
        } catch (Exception e) {

        }
    }

    public static void sendBroadcastWithExtras(Context context, String broadcastAction, Map<String, String> extras) {
        // Each String extra is copied onto the intent under its own key; a null map sends the
        // action with no extras.
        Intent intent = new Intent(broadcastAction);

        if (extras != null) {
            for (String key : extras.keySet()) {
                intent.putExtra(key, extras.get(key));
            }
        }

        context.sendBroadcast(intent);
    }

    /**
     * 删除会话记录和会话
     *
     * @param context
     * @param toJid
     */
    public static void deleteChatAndConversation(Context context, String toJid) {
        // Separate try blocks let the conversation delete run even when deleting the messages
        // throws; roster rows in a03 are not touched.
        try {
            ChatUtils.deleteChatRecord(context, toJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ChatUtils.deleteConversation(context, toJid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
