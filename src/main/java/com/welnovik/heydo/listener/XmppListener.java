/*
 * Callback through which an XmppResult is handed to the listener.
 */
package com.welnovik.heydo.listener;

import com.welnovik.heydo.service.XmppResult;

/**
 * xmpp回调接口
 */
public interface XmppListener {
	
	void onXmppResonpse(XmppResult xmppResult);

}
