package com.welnovik.heydo.service;

import android.os.Bundle;

/**
 * The result of one XMPP job (login, registration, start or stop) as the tasks hand it to their
 * handler or ServiceListener. A new response counts as FAILED until the task sets SUCCESS.
 */
public class LoginResponse {

    public enum Action {
        XMPP_LOGIN, XMPP_REGISTER, XMPP_START, XMPP_STOP
    }

    public enum ResultCode {
        SUCCESS, FAILED
    }

    public Action action;
    public ResultCode resultCode = ResultCode.FAILED;
    /**
     * What the login screens read: the API token after a login, "failed" for a wrong name or
     * password.
     */
    public Object result;
    public String message;
    /**
     * Login details from the API reply: "username", "device", "is_bind".
     */
    public Bundle data;
}
