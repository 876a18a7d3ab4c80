/*
 * Forwards each message posted to its handler onto the main thread and hands it to the owner's
 * MessageCallback.
 */
package com.welnovik.heydo.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 消息分发工具，将消息分发功能封装成一个工具
 * <br>使用时，将此类的实例作为成员变量放在需要分发消息的类中。
 *
 */
public class MessageDispatcher {
    private Context context;
    private Handler handler ;
    private MessageCallback callback;
    public interface MessageCallback{
        public void onMessage(Message msg);
        public Handler getMessageHandler();
    }

    /**
     *
     * @param context
     * @param callback 消息回调，必须在被调用的类中实现
     */
    public MessageDispatcher(Context context,MessageCallback callback){
        this.context = context;
        this.callback = callback;
        // Bound to the main looper, so messages sent through this handler reach onMessage on the
        // main thread, whichever thread sends them.
        this.handler = new Handler(this.context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                MessageDispatcher.this.dispatchMessage(msg);
            }
        };
    }

    /**
     * Calling this directly runs the callback on the caller's own thread and skips the handler.
     */
    public void dispatchMessage(Message msg){
        callback.onMessage(msg);
    }

    public Handler getHandler(){
        return handler;
    }
}
