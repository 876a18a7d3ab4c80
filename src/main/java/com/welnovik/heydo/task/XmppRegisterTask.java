package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.XmppManager;

import org.a.a.ah;
import org.a.a.q;

/**
 * XMPP registration task.
 * 
 * 
 */
public class XmppRegisterTask extends BaseTask2 {

    private String username;
    private String password;

    public XmppRegisterTask(ServiceListener listener) {
        super(listener);
    }

    @Override
    public LoginResponse execute() {
        LoginResponse response = createResult();

        // register the account on the XMPP server
          org.a.a.c.k rp = new org.a.a.c.k();
        rp.a(org.a.a.c.d_2.a_2.b);
        rp.k(XmppManager.getDomain());
        rp.c(username);
        rp.d(password);

        org.a.a.b.j jid = new org.a.a.b.j(rp.l());
        org.a.a.b.k iqType = new org.a.a.b.k(org.a.a.c.d_2.class);
        org.a.a.b.a_2 packetFilter = new org.a.a.b.a_2(jid, iqType);
        try {
            // As in the login task, a true f() leads to a disconnect and a fresh connection before
            // anything is sent.
            if (XmppManager.getInstance().getConnection().f()) {
                XmppManager.getInstance().disconnect();
                XmppManager.getInstance().getConnection();

            }
            	// packetCollector is set up before rp is sent, so a reply that arrives right after
            	// sending can still be matched by the filter.
            	q packetCollector = XmppManager.getInstance()
					.getConnection().a(packetFilter);
            XmppManager.getInstance().getConnection().a(rp);

            ah.a(10000);
            org.a.a.c.d_2 result = (org.a.a.c.d_2) packetCollector.a(ah.b());

            packetCollector.a();
            if (result == null) {

                response.message = "No response from server.";
            } else if (result.f() == org.a.a.c.d_2.a_2.c) {

                response.resultCode = LoginResponse.ResultCode.SUCCESS;
            } else {
                // any other reply type is treated as an error
                response.message = "unknown error";
            }

        } catch (Exception e) {
            e.printStackTrace();
            response.message = e.getMessage();

        }

        return response;
    }

    @Override
    protected LoginResponse.Action taskType() {
        return LoginResponse.Action.XMPP_REGISTER;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}
