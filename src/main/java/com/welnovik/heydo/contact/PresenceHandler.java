/*
 * Reacts to incoming XMPP presence packets for the signed-in account by turning subscription
 * changes and online/offline notices into local database rows, server friend-list calls and UI
 * events. processPacket returns at once while no account jid is known, then branches on the
 * presence type. On subscribe it records or refreshes a friend-request row in table a01. On
 * unsubscribe it acknowledges and deletes the contact everywhere. On subscribed it acknowledges
 * and stores an acceptance message through saveMessage, and on available or unavailable it updates
 * the contact's status in a05. Any exception is printed and swallowed, so steps already taken in a
 * branch stay applied.
 */
package com.welnovik.heydo.contact;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.welnovik.heydo.R;
import com.welnovik.heydo.data2.DatabaseManager;
import com.welnovik.heydo.data2.Table01Contract;
import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.ApiRequests;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.XmppManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.simple.eventbus.EventBus;

/**
 * Presence 同步相关事件处理
 */
public class PresenceHandler extends BaseEventListener {

    /**
     * Matches only packets whose class is Presence, so a listener registered with this filter
     * receives only presence stanzas.
     */
    public static final org.jivesoftware.smack.filter.PacketFilter packetFilter = new org.jivesoftware.smack.filter.PacketTypeFilter(Presence.class);

    public PresenceHandler(Context c) {
        super(c);
    }

    @Override
    public void processPacket(Packet packet) {

        // Every row written here is keyed by the account jid, so without a logged-in account
        // nothing is done.
        String username = AccountManager.getInstance(context).getJid();
        if (username == null) {
            return;
        }

        try {
            Presence presence = (Presence) packet;
            // Prefilled a01 row with the owner jid (a0101), the sender's bare jid (a0102) and type
            // MSG; only the insert path of the subscribe branch uses it, and that path overrides
            // a0104.
            ContentValues conversationValues = new ContentValues();
            conversationValues.put("a0101",
                    AccountManager.getInstance(context).getJid());
            conversationValues.put("a0102",
                    JidUtils.removeResourceSuffix(presence.getFrom()));
            conversationValues.put("a0104", Table01Contract.MessageType.MSG.getCode());

            Map<String, String> params = new HashMap<>();
            // Listeners of the reported events get the sender's full address, resource included.
            params.put("from", packet.getFrom());

            // 别人主动向我添加好友
            if (presence.getType().equals(Presence.Type.subscribe)) {
                //“对方请求添加我为好友”

                Log.i("ActivityContactDetail", "对方向自己发送好友请求---->");

                DatabaseManager dbm = DatabaseManager.getInstance(context);
                // Looks for an existing friend-request row from this sender for the current
                // account, so a repeated request refreshes that row.
                List<HashMap<String, String>> data = dbm.query("a01", new String[]{"_id"},
                        "a0101='" + AccountManager.getInstance(context).getJid() + "' AND a0102=? AND a0104=?",
                        new String[]{presence.getFrom(), Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString()}, null);
                Log.i("ActivityContactDetail", "data.size---->" + data.size());
                // With exactly one match the row is marked (a0105 = 1) and its timestamp a0107 is
                // bumped; with zero or several matches the else branch inserts a new row.
                if (data.size() == 1) {
                    HashMap<String, String> oneData = data.get(0);
                    ContentValues values = new ContentValues();
                    values.put("a0105", 1);
                    //更新时间戳
                    values.put("a0107", System.currentTimeMillis());
                    dbm.update("a01", values, "_id=" + Long.parseLong(oneData.get("_id")), null);
                    reportEvent("notify:update:msg:recv:or:sent", params);

                } else {
                    // New request row: current time in a0106, the localized request text as a0103,
                    // type switched to ENTRY_ADD_REQUEST, and a0105 set to 1.
                    conversationValues.put("a0106", System.currentTimeMillis());
                    conversationValues.put("a0103", context.getResources().getString(R.string.str_entry_add_request));
                    conversationValues.put("a0104", Table01Contract.MessageType.ENTRY_ADD_REQUEST.getCode());
                    conversationValues.put("a0105", 1);
                    dbm.insert("a01", conversationValues);
                    reportEvent("notify:update:msg:recv:or:sent", params);

                }

            }
            //对方将自己与他的好友列表删除
            else if (presence.getType() == Presence.Type.unsubscribe) {
                Log.i("ActivityContactDetail", "对方将自己删除---->");

                // Answers the removal with an unsubscribed presence to the sender's bare jid.
                Presence presence2 = new Presence(Presence.Type.unsubscribed);
                presence2.setTo(JidUtils.removeResourceSuffix(presence.getFrom()));
                XMPPConnection xmppConnection = XmppManager.getInstance().getConnection();
                xmppConnection.sendPacket((Packet) presence2);

                // The server-side friend list is called with the sender's address with its server
                // part removed.
                ApiRequests.deleteFriend(context, JidUtils.removeServerPart(presence.getFrom()));

                // 删除对方的好友请求会话
                DatabaseManager dbm = DatabaseManager.getInstance(context);
                // Every pending request row from this sender is found and deleted by _id before
                // the roster entry, conversation and chat history are removed.
                List<HashMap<String, String>> data = dbm
                        .query("a01", new String[]{"_id"},
                                "a0101 = '" + AccountManager.getInstance(context).getJid()
                                        + "' AND a0102=? AND a0104=?",
                                new String[]{JidUtils.removeResourceSuffix(presence.getFrom()), Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString()}, null);
                for (HashMap<String, String> item : data) {
                    DatabaseManager.getInstance(context).delete("a01",
                            "_id=" + Long.parseLong(item.get("_id")), null);
                }
                //删除好友会话、好友、聊天记录
                ChatUtils.deleteRoster(context, JidUtils.removeResourceSuffix(presence.getFrom()));
                ChatUtils.deleteConversation(context, JidUtils.removeResourceSuffix(presence.getFrom()));
                ChatUtils.deleteChatRecord(context, JidUtils.removeResourceSuffix(presence.getFrom()));

                // Notifies EventBus subscribers registered under the refresh_trophy tag that the
                // contact set changed.
                EventBus.getDefault().post(1, "refresh_trophy");
            }//对方同意好友添加请求
            else if (presence.getType() == Presence.Type.subscribed) {
                Log.i("ActivityContactDetail", "对方同意好友添加请求");

                // Replies subscribed to the sender's bare jid. The server friend list, a local
                // acceptance message and the roster update to subscription type both follow.
                Presence presenceReply = new Presence(Presence.Type.subscribed);
                presenceReply.setTo(JidUtils.removeResourceSuffix(presence.getFrom()));
                XMPPConnection xmppConnection = XmppManager.getInstance().getConnection();
                xmppConnection.sendPacket((Packet) presenceReply);
                ApiRequests.addFriend(context, JidUtils.removeServerPart(presence.getFrom()));
                // Stored as a message from the sender to this account, both as bare jids, with the
                // localized acceptance text as its body.
                saveMessage(JidUtils.removeResourceSuffix(packet.getFrom()),
                        JidUtils.removeResourceSuffix(packet.getTo()),
                        context.getResources().getString(R.string.str_entry_add_accept));

                ChatUtils.updateRosterPresence(context, JidUtils.removeResourceSuffix(packet.getFrom()), RosterPacket.ItemType.both);
                reportEvent("notify:update:msg:recv:or:sent", params);
                EventBus.getDefault().post(1, "refresh_trophy");

            }//对方收到好友请求取消的回复,或者自己发送好友请求取消的回复
            else if (presence.getType() == Presence.Type.unsubscribed) {
                //取消好友应该什么都不做
            }

            // user 在线状态
            else if (presence.getType() == Presence.Type.available
                    || presence.getType() == Presence.Type.unavailable) {
                Logger.getInstance().infoFormat("%s is %s", presence.getFrom(),
                        (presence.getType() == Presence.Type.unavailable) ? "下线" : "上线");
                // Presence from the account's own bare jid is skipped, so only contacts' rows in
                // a05 change.
                if(!JidUtils.removeResourceSuffix(presence.getFrom()).equals(AccountManager.getInstance(context).getJid())) {
                    ContentValues values = new ContentValues();
                    if (presence.getType() == Presence.Type.unavailable) {
                        // a0503 becomes "unavailable" or "online". The row is matched on a0501 by
                        // bare jid, so all resources of a contact share one status, and the last
                        // presence received wins.
                        values.put("a0503", "unavailable");
                    }else{
                        values.put("a0503", "online");
                    }
                    DatabaseManager dbm = DatabaseManager.getInstance(context);
                    // If no a05 row has this jid, nothing is updated, but listeners are still told
                    // to reload the roster entries.
                    dbm.update("a05", values, "a0501=?", new String[]{JidUtils.removeResourceSuffix(presence.getFrom())});
                    reportEvent("notify:reload:roster:entries", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an a04 row with a0401 from, a0402 to, a0403 the time in milliseconds as a string, and
     * a0404 the ChatMessage's string form. It passes the row with the message and the same fields
     * to ChatUtils.saveMessage. Any exception is printed and swallowed.
     */
    public void saveMessage(String from, String to, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put("a0401",
                    from);
            values.put("a0402",
                    to);
            // The same date string goes into the row and into the ChatUtils call, so both carry
            // one timestamp.
            String date = String.valueOf(System.currentTimeMillis());
            values.put("a0403", date);


            ChatMessage msg = new ChatMessage();
            msg.setBody(content);


            values.put("a0404",
                    msg.toString());
            ChatUtils.saveMessage(context,
                    values,
                    msg,
                    from,
                    to,
                    date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
