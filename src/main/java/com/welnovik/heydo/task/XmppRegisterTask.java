/*
 * Registers a new account by sending an in-band registration IQ of type SET, carrying username and
 * password, to the server named by XmppManager. The task then waits for the IQ reply with the same
 * packet ID. SUCCESS is set only when that reply has type RESULT. A timeout, an error reply or any
 * exception instead fills in message and leaves the result code as createResult() left it.
 */
package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.XmppManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;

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
          org.jivesoftware.smack.packet.Registration rp = new org.jivesoftware.smack.packet.Registration();
        rp.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
        rp.setTo(XmppManager.getServerName());
        java.util.Map<String, String> fields = new java.util.HashMap<String, String>();
        fields.put("username", username);
        fields.put("password", password);
        rp.setAttributes(fields);

        // AndFilter requires both conditions, so only an IQ answering this request's ID is
        // collected.
        org.jivesoftware.smack.filter.PacketIDFilter jid = new org.jivesoftware.smack.filter.PacketIDFilter(rp.getPacketID());
        org.jivesoftware.smack.filter.PacketTypeFilter iqType = new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.IQ.class);
        org.jivesoftware.smack.filter.AndFilter packetFilter = new org.jivesoftware.smack.filter.AndFilter(jid, iqType);
        try {
            // As in the login task, a true isAuthenticated() leads to a disconnect and a fresh connection before
            // anything is sent.
            if (XmppManager.getInstance().getConnection().isAuthenticated()) {
                XmppManager.getInstance().closeConnection();
                XmppManager.getInstance().getConnection();

            }
            	// The collector is created before sendPacket so that a reply arriving immediately
            	// is still captured.
            	PacketCollector packetCollector = XmppManager.getInstance()
					.getConnection().createPacketCollector(packetFilter);
            try {
                XmppManager.getInstance().getConnection().sendPacket(rp);
            } catch (Exception e) {
                // Cancelling here releases the collector before the exception is rethrown to the
                // outer catch.
                packetCollector.cancel();
                throw e;
            }

            // This changes Smack's global reply timeout to 10000 ms for every later wait, not just
            // this one. nextResult then blocks up to 10 s and returns null on timeout.
            SmackConfiguration.setPacketReplyTimeout(10000);
            org.jivesoftware.smack.packet.IQ result = (org.jivesoftware.smack.packet.IQ) packetCollector.nextResult(SmackConfiguration.getPacketReplyTimeout());

            // Once the send succeeds, the collector is cancelled whether or not a reply arrived.
            packetCollector.cancel();
            if (result == null) {

                response.message = "No response from server.";
            } else if (result.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT) {

                response.resultCode = LoginResponse.ResultCode.SUCCESS;
            } else {
                // any other reply type is treated as an error
                response.message = "unknown error";
            }

        } catch (Exception e) {
            e.printStackTrace();
            // An exception leaves the result code untouched, and only its message is recorded.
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
