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

import org.a.a.aj;
import org.a.a.c.f;
import org.a.a.c.h;
import org.a.a.c.l;
import org.simple.eventbus.EventBus;

/**
 * Presence 同步相关事件处理
 */
public class PresenceHandler extends BaseEventListener {

    public static final org.a.a.b.i packetFilter = new org.a.a.b.k(h.class);

    public PresenceHandler(Context c) {
        super(c);
    }

    @Override
    public void processPacket(f packet) {

        String username = AccountManager.getInstance(context).getUsername();
        if (username == null) {
            return;
        }

        try {
            h presence = (h) packet;
            ContentValues conversationValues = new ContentValues();
            conversationValues.put("a0101",
                    AccountManager.getInstance(context).getUsername());
            conversationValues.put("a0102",
                    JidUtils.removeResourceSuffix(presence.n()));
            conversationValues.put("a0104", Table01Contract.MessageType.MSG.getCode());

            Map<String, String> params = new HashMap<>();
            params.put("from", packet.n());

            // 别人主动向我添加好友
            if (presence.c().equals(h.b_2.subscribe)) {
                //“对方请求添加我为好友”

                Log.i("ActivityContactDetail", "对方向自己发送好友请求---->");

                DatabaseManager dbm = DatabaseManager.getInstance(context);
                List<HashMap<String, String>> data = dbm.query("a01", new String[]{"_id"},
                        "a0101='" + AccountManager.getInstance(context).getUsername() + "' AND a0102=? AND a0104=?",
                        new String[]{presence.n(), Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString()}, null);
                Log.i("ActivityContactDetail", "data.size---->" + data.size());
                if (data.size() == 1) {
                    HashMap<String, String> oneData = data.get(0);
                    ContentValues values = new ContentValues();
                    values.put("a0105", 1);
                    //更新时间戳
                    values.put("a0107", System.currentTimeMillis());
                    dbm.update("a01", values, "_id=" + Long.parseLong(oneData.get("_id")), null);
                    reportEvent("notify:update:msg:recv:or:sent", params);

                } else {
                    conversationValues.put("a0106", System.currentTimeMillis());
                    conversationValues.put("a0103", context.getResources().getString(R.string.str_entry_add_request));
                    conversationValues.put("a0104", Table01Contract.MessageType.ENTRY_ADD_REQUEST.getCode());
                    conversationValues.put("a0105", 1);
                    dbm.insert("a01", conversationValues);
                    reportEvent("notify:update:msg:recv:or:sent", params);

                }

            }
            //对方将自己与他的好友列表删除
            else if (presence.c() == h.b_2.unsubscribe) {
                Log.i("ActivityContactDetail", "对方将自己删除---->");

                h presence2 = new h(h.b_2.unsubscribed);
                presence2.k(JidUtils.removeResourceSuffix(presence.n()));
                aj xmppConnection = XmppManager.getInstance().getCurrentConnection();
                xmppConnection.a((f) presence2);

                ApiRequests.deleteFriend(context, JidUtils.removeServerPart(presence.n()));

                // 删除对方的好友请求会话
                DatabaseManager dbm = DatabaseManager.getInstance(context);
                List<HashMap<String, String>> data = dbm
                        .query("a01", new String[]{"_id"},
                                "a0101 = '" + AccountManager.getInstance(context).getUsername()
                                        + "' AND a0102=? AND a0104=?",
                                new String[]{JidUtils.removeResourceSuffix(presence.n()), Table01Contract.MessageType.ENTRY_ADD_REQUEST.toString()}, null);
                for (HashMap<String, String> item : data) {
                    DatabaseManager.getInstance(context).delete("a01",
                            "_id=" + Long.parseLong(item.get("_id")), null);
                }
                //删除好友会话、好友、聊天记录
                ChatUtils.deleteRoster(context, JidUtils.removeResourceSuffix(presence.n()));
                ChatUtils.deleteConversation(context, JidUtils.removeResourceSuffix(presence.n()));
                ChatUtils.deleteChatRecord(context, JidUtils.removeResourceSuffix(presence.n()));

                EventBus.getDefault().post(1, "refresh_trophy");
            }//对方同意好友添加请求
            else if (presence.c() == h.b_2.subscribed) {
                Log.i("ActivityContactDetail", "对方同意好友添加请求");

                h presenceReply = new h(h.b_2.subscribed);
                presenceReply.k(JidUtils.removeResourceSuffix(presence.n()));
                aj xmppConnection = XmppManager.getInstance().getCurrentConnection();
                xmppConnection.a((f) presenceReply);
                ApiRequests.addFriend(context, JidUtils.removeServerPart(presence.n()));
                saveMessage(JidUtils.removeResourceSuffix(packet.n()),
                        JidUtils.removeResourceSuffix(packet.m()),
                        context.getResources().getString(R.string.str_entry_add_accept));

                ChatUtils.updateRosterPresence(context, JidUtils.removeResourceSuffix(packet.n()), l.c_2.both);
                reportEvent("notify:update:msg:recv:or:sent", params);
                EventBus.getDefault().post(1, "refresh_trophy");

            }//对方收到好友请求取消的回复,或者自己发送好友请求取消的回复
            else if (presence.c() == h.b_2.unsubscribed) {
                //取消好友应该什么都不做
            }

            // user 在线状态
            else if (presence.c() == h.b_2.available
                    || presence.c() == h.b_2.unavailable) {
                Logger.getInstance().infoFormat("%s is %s", presence.n(),
                        (presence.c() == h.b_2.unavailable) ? "下线" : "上线");
                if(!JidUtils.removeResourceSuffix(presence.n()).equals(AccountManager.getInstance(context).getUsername())) {
                    ContentValues values = new ContentValues();
                    if (presence.c() == h.b_2.unavailable) {
                        values.put("a0503", "unavailable");
                    }else{
                        values.put("a0503", "online");
                    }
                    DatabaseManager dbm = DatabaseManager.getInstance(context);
                    dbm.update("a05", values, "a0501=?", new String[]{JidUtils.removeResourceSuffix(presence.n())});
                    reportEvent("notify:reload:roster:entries", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveMessage(String from, String to, String content) {
        try {
            ContentValues values = new ContentValues();
            values.put("a0401",
                    from);
            values.put("a0402",
                    to);
            String date = String.valueOf(System.currentTimeMillis());
            values.put("a0403", date);


            ChatMessage msg = new ChatMessage();
            msg.setContent(content);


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
