/*
 * Receives XMPP chat and groupchat messages from Smack, stores each one and announces it by
 * broadcast. processPacket skips stanzas without body, sender or recipient and parses the body
 * into a ChatMessage. It then builds a ContentValues row for ChatUtils.saveMessage and a string
 * map for the broadcast, both holding bare JIDs and the body. The stored time is the delay stamp
 * when one exists, otherwise the receive time. CHAT_FILTER accepts the same two message types that
 * processPacket handles.
 */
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

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * 接收消息
 */
public class ChatMessageListener extends BaseEventListener{
    /**
     * Accepts only stanzas that are instances of Message and whose getType() equals Message.Type.chat or
     * Message.Type.groupchat. Everything else is rejected.
     */
    public static final PacketFilter CHAT_FILTER = new PacketFilter(){

        @Override
        public boolean accept(Packet stanza) {
            if (Message.class.isInstance(stanza)){
                Message msg = (Message) stanza;
                if (Message.Type.chat.equals(msg.getType()) ||
                        Message.Type.groupchat.equals(msg.getType())){
                    return true;
                }
            }
            return false;
        }
    };


    String TAG = "MsgListener";

    public ChatMessageListener(Context context) {
        super(context);
    }

    /**
     * Any exception while parsing or saving is caught and printed, so handling of that message
     * stops there without ending the listener.
     */
    @Override
    public void processPacket(Packet stanza) {
        if (Message.class.isInstance(stanza)){
            try {
                Message message = (Message) stanza;
                // The jabber:x:delay extension is checked first and urn:xmpp:delay only as a
                // fallback.
                DelayInformation delay = (DelayInformation) message.getExtension("x",
                        "jabber:x:delay");
                if (delay == null) { // current servers mark stored messages with XEP-0203 only
                    delay = (DelayInformation) message.getExtension("delay", "urn:xmpp:delay");
                }
                if (message.getBody() == null || message.getFrom() == null){
                    return;
                }
                Log.d(TAG, "----------收到消息---------------\n" + message.toXML());
                if (Message.Type.chat.equals(message.getType()) ||
                        Message.Type.groupchat.equals(message.getType()) ){
                    if (message.getBody() == null){
                        return;
                    }
                    // all is the row saved through ChatUtils and data the broadcast extras; both
                    // get the bare sender (a0401/from) and bare recipient (a0402/to).
                    ContentValues all = new ContentValues();

                    // 通知信息

                    Map<String, String> data = new HashMap<String, String>();
                    all.put("a0401",
                            JidUtils.removeResourceSuffix(stanza.getFrom()));
                    all.put("a0402",
                            JidUtils.removeResourceSuffix(stanza.getTo()));
                    data.put("from",
                            JidUtils.removeResourceSuffix(stanza.getFrom()));
                    data.put("to",
                            JidUtils.removeResourceSuffix(stanza.getTo()));

                    // An empty or missing recipient stops here, before the body is parsed, saved
                    // or broadcast.
                    String to = stanza.getTo();
                    if (to == null || to.length() < 1){
                        return;
                    }

                    Long timestamp = System.currentTimeMillis();
                    // The parsed message supplies the type and subtype extra tested below and is
                    // passed to saveMessage.
                    ChatMessage msg = ChatMessage.parse(
                            message.getBody());

                    // A chess message without a subtype is marked type "chess" in the broadcast
                    // only when stanza.getTo() starts with the current account. In every case a0404
                    // holds message.getBody().
                    String subtype=msg.getExtras().get("subtype");
                    if(ChatMessage.MessageCallback.CHESS.equals(msg.getType())&&
                            subtype==null){
                        all.put("a0404", message.getBody());
                        data.put("a0404", message.getBody());
                        if(stanza.getTo().startsWith(
                                AccountManager.getInstance(
                                        context).getAccount())){
                            data.put("type",
                                    "chess");
                        }
                    } else {
                        all.put("a0404", message.getBody());
                        data.put("a0404", message.getBody());
                    }


                    String time = null;
                    //优先使用延迟消息的时间戳
                    if (delay != null){
                        Date d = delay.getStamp();
                        time = String.valueOf(d.getTime());
                    } else {
                        time = String.valueOf(timestamp);
                    }
                    all.put("a0403", time);
                    // Sender and recipient go to saveMessage as bare JIDs, without resource
                    // suffixes.
                    ChatUtils.saveMessage(context,
                            all, msg,
                            JidUtils.removeResourceSuffix(message.getFrom()), JidUtils.removeResourceSuffix(message.getTo()), time);

                    reportEvent("notify:update:msg:recv:or:sent", data);

                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
