/*
 * Abstract base for Smack packet listeners that requires a non-null Context and gives subclasses
 * reportEvent, which hands an action and string map to CommonUtils.sendBroadcastWithExtras with
 * that stored context.
 */
package com.welnovik.heydo.contact;

import android.content.Context;

import com.welnovik.heydo.tools.CommonUtils;

import java.util.Map;

import org.jivesoftware.smack.PacketListener;

/**
 * 通信中事件的基类和一些基础操作
 */
public abstract class BaseEventListener implements PacketListener {

    //使用的上下文
    protected Context context;

    public BaseEventListener(Context context) {
        if (context == null) {
            throw new NullPointerException("params non-null");
        }
        this.context = context;
    }

    public void reportEvent(String action, Map<String, String> params) {
        CommonUtils.sendBroadcastWithExtras(context, action, params);
    }

}
