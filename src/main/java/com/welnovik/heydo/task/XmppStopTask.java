/*
 * Closes the shared XMPP connection through XmppManager and reports SUCCESS if closeConnection()
 * returns normally. Otherwise the exception's message goes into the response and the result code
 * stays as createResult() set it.
 */
package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.XmppManager;

public class XmppStopTask extends BaseTask2 {
 
	public XmppStopTask(ServiceListener listener) {
		super(listener);
	}

	@Override
	public LoginResponse execute() {
		LoginResponse result = createResult();
		try {
			XmppManager.getInstance().closeConnection();

			result.resultCode = LoginResponse.ResultCode.SUCCESS;
		} catch (Exception e) {
			result.message = e.getMessage();
		}
		return result;
	}

	@Override
	protected LoginResponse.Action taskType() {
		return LoginResponse.Action.XMPP_STOP;
	}

}
