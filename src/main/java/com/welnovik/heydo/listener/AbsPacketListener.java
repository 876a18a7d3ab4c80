/*
 * Base for Smack packet listeners that holds a non-null Android Context, rejecting null with a
 * NullPointerException, and lets subclasses send app broadcasts through HdUtils.broadcast with a
 * name and parameters.
 */
package com.welnovik.heydo.listener;

import android.content.Context;

import com.welnovik.heydo.tools.HdUtils;

import java.util.Map;

import org.jivesoftware.smack.PacketListener;

/**
 * 抽象的数据包监听
 */
public abstract class AbsPacketListener implements PacketListener{
	
	protected Context mContext ;
	
	public AbsPacketListener(Context context) {
		if(context == null){
			throw new NullPointerException("params non-null");
		}
		mContext = context ;
	}
	
	public void broadcast(String what, Map<String, String> params) {
		HdUtils.broadcast(mContext, what, params);
	}

}
