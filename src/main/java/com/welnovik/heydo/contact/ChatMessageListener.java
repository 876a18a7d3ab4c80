package com.welnovik.heydo.contact;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.welnovik.heydo.profile.ChatMessage;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.ChatUtils;
import com.welnovik.heydo.tools.JidUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.a.a.b.i;
import org.a.a.c.e;
import org.a.a.c.f;
import org.a.b.g.g;

/**
 * 接收消息
 */
public class ChatMessageListener extends BaseEventListener{
    /**
     * Accepts only stanzas that are instances of e and whose a() equals e.c_2.chat or
     * e.c_2.groupchat. Everything else is rejected.
     */
    public static final i CHAT_FILTER = new i(){

        @Override
        public boolean a(f stanza) {
            if (e.class.isInstance(stanza)){
                e msg = (e) stanza;
                if (e.c_2.chat.equals(msg.a()) ||
                        e.c_2.groupchat.equals(msg.a())){
                    return true;
                }
            }
            return false;
        }
    };


    String TAG = "MsgListener";

    /**
     * The context must not be null, as enforced by BaseEventListener.
     */
    public ChatMessageListener(Context context) {
        super(context);
    }

    @Override
    public void a(f stanza) {
        if (e.class.isInstance(stanza)){
            try {
                e message = (e) stanza;
                g delay = (g) message.c("x",
                        "jabber:x:delay");
                // If either value is missing, the message is dropped with nothing saved and
                // nothing broadcast.
                if (message.e() == null || message.n() == null){
                    return;
                }
                Log.d(TAG, "----------收到消息---------------\n" + message.g());
                if (e.c_2.chat.equals(message.a()) ||
                        e.c_2.groupchat.equals(message.a()) ){
                    if (message.e() == null){
                        return;
                    }
                    ContentValues all = new ContentValues();

                    // 通知信息

                    Map<String, String> data = new HashMap<String, String>();
                    all.put("a0401",
                            JidUtils.removeResourceSuffix(stanza.n()));
                    all.put("a0402",
                            JidUtils.removeResourceSuffix(stanza.m()));
                    data.put("from",
                            JidUtils.removeResourceSuffix(stanza.n()));
                    data.put("to",
                            JidUtils.removeResourceSuffix(stanza.m()));

                    // An empty or null value here also drops the message, even though the maps
                    // were already filled above.
                    String to = stanza.m();
                    if (to == null || to.length() < 1){
                        return;
                    }

                    Long timestamp = System.currentTimeMillis();
                    ChatMessage msg = ChatMessage.parse(
                            message.e());

                    // A chess message without a subtype is marked type "chess" in the broadcast
                    // only when stanza.m() starts with the current account. In every case a0404
                    // holds message.e().
                    String subtype=(String) msg.getExtras().get("subtype");
                    if(ChatMessage.MessageCallback.CHESS.equals(msg.getType())&&
                            subtype==null){
                        all.put("a0404", message.e());
                        data.put("a0404", message.e());
                        if(stanza.m().startsWith(
                                AccountManager.getInstance(
                                        context).getAccount())){
                            data.put("type",
                                    "chess");
                        }
                    } else {
                        all.put("a0404", message.e());
                        data.put("a0404", message.e());
                    }


                    // The time from the delay element is used when present, otherwise the local
                    // receive time. Either way it is stored as a millisecond string in a0403 and
                    // passed to saveMessage.
                    String time = null;
                    //优先使用延迟消息的时间戳
                    if (delay != null){
                        Date d = delay.f();
                        time = String.valueOf(d.getTime());
                    } else {
                        time = String.valueOf(timestamp);
                    }
                    all.put("a0403", time);
                    ChatUtils.saveMessage(context,
                            all, msg,
                            JidUtils.removeResourceSuffix(message.n()), JidUtils.removeResourceSuffix(message.m()), time);

                    // The broadcast is sent only after saveMessage returns, so receivers can read
                    // the stored message.
                    reportEvent("notify:update:msg:recv:or:sent", data);

                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
