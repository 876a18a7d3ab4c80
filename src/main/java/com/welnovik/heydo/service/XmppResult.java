package com.welnovik.heydo.service;

/**
 * The result of an XMPP job of the runnable package, handed to its XmppListener. A new result
 * counts as FAILED until the job sets SUCCESS.
 */
public class XmppResult {

    public enum XmppCmds {
        XMPP_LOGIN
    }

    public enum Status {
        SUCCESS, FAILED
    }

    public XmppCmds what;
    public Status status = Status.FAILED;
    /**
     * The API token after a login, or the error text of a failure.
     */
    public Object obj;
}
