/*
 * Base for XMPP jobs: run() calls the subclass's execute() and passes the XmppResult to the
 * listener, if any.
 */
package com.welnovik.heydo.runnable;

import com.welnovik.heydo.listener.XmppListener;
import com.welnovik.heydo.service.XmppResult;

public abstract class XmppRunnable implements Runnable {

	protected XmppListener listener;

	public XmppRunnable(XmppListener listener) {
		this.listener = listener;
	}

	public abstract XmppResult execute();

	protected abstract XmppResult.XmppCmds getCmd();

	/**
	 * Tags a new result with the subclass's command; it stays FAILED until execute() sets SUCCESS.
	 */
	protected XmppResult createResult() {
		XmppResult result = new XmppResult();
		result.what = getCmd();
		return result;
	}

	@Override
	public void run() {
		XmppResult result = execute();
		// With no listener, the result is dropped.
		if (listener != null) {
			listener.onXmppResonpse(result);
		}
	}
}
