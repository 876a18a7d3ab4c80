/*
 * Opens the shared XMPP connection by asking XmppManager for it. The task reports SUCCESS when
 * getConnection() returns without throwing. On an exception it stores the exception's message and
 * leaves the result code as createResult() set it.
 */
package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.XmppManager;

/**
 * XMPP start task.
 * 
 */
public class XmppStartTask extends BaseTask2 {

    public XmppStartTask(ServiceListener listener) {
        super(listener);
    }

    @Override
    public LoginResponse execute() {
        LoginResponse result = createResult();
        try {
            XmppManager.getInstance().getConnection();
            result.resultCode = LoginResponse.ResultCode.SUCCESS;
        } catch (Exception e) {
            result.message = e.getMessage();
        }
        return result;
    }

    @Override
    protected LoginResponse.Action taskType() {
        return LoginResponse.Action.XMPP_START;
    }

}
