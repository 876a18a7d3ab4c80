/*
 * Logs a user in two stages: a form POST to the web API, then a login on the shared XMPP
 * connection followed by a presence packet. Callers set the credentials, coordinates and presence
 * through the setters before run() or execute(). Coordinates default to "0", and presence defaults
 * to available with no status. execute() sets XmppManager's logging-in flag to true first and to
 * false after the XMPP stage, and requestLogin() fills the same response object that execute()
 * then completes.
 */
package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * XMPP login task.
 * 
 */
public class XmppLoginTask extends BaseTask2 {



    private String username;
    private String password;
    private String longitude = "0";
    private String latitude = "0";

    private org.jivesoftware.smack.packet.Presence.Type presenceType = org.jivesoftware.smack.packet.Presence.Type.available;
    private org.jivesoftware.smack.packet.Presence.Mode presenceMode = org.jivesoftware.smack.packet.Presence.Mode.available;
    private String status = null;

    public XmppLoginTask(ServiceListener listener) {
        super(listener);
    }

    @Override
    public LoginResponse execute() {
        XmppManager.getInstance().setLoggingIn(true);

        // log in to the web server first
        LoginResponse response = createResult();

        // requestLogin changes and returns the same object, so its message survives into the XMPP
        // stage.
        response = requestLogin(response, username, password, longitude, latitude);

        // Returning here skips the XMPP stage entirely.
        if (response.resultCode == LoginResponse.ResultCode.FAILED) {
            return response;
        }

        // log in to the XMPP server, reconnecting first if needed
        try {
            XMPPConnection connection = XmppManager.getInstance().getConnection();
            // When isAuthenticated() returns true the old connection is dropped and a fresh one fetched, so the
            // login below never runs on that instance.
            if (connection.isAuthenticated()) {
                XmppManager.getInstance().closeConnection();
                connection = XmppManager.getInstance().getConnection();

            }
            // The presence is built from the type, status and mode set on this task and sent only
            // after login(username, password) returns.
            connection.login(this.username, password);
            // The third argument is the presence priority, fixed at 1.
            org.jivesoftware.smack.packet.Presence presence = new org.jivesoftware.smack.packet.Presence(presenceType, status, 1, presenceMode);
            connection.sendPacket((org.jivesoftware.smack.packet.Packet) presence);

            // The web API's msg is kept as the message on success, because only the result code is
            // overwritten here.
            response.resultCode = LoginResponse.ResultCode.SUCCESS;
        } catch (Exception e) {
            // Failures in fetching the connection, in login or in sending presence all land here,
            // and the exception message replaces any message from the web stage.
            Logger.getInstance().error("xmppLoginRun---exe"
                    + e.getMessage());
            response.resultCode = LoginResponse.ResultCode.FAILED;
            response.message = e.getMessage();
        }

        // Runs after both XMPP outcomes, because the catch block does not return.
        XmppManager.getInstance().setLoggingIn(false);

        return response;
    }

    /**
     * Posts act=act_login, username, password, lng and lat, then reads msg and result from the
     * JSON reply. For example, {"result":"success","msg":"ok"} sets SUCCESS with message "ok",
     * while {"result":"error","msg":"bad"} changes nothing. A reply that is not JSON is caught as
     * JSONException and also leaves the response unchanged.
     */
    private LoginResponse requestLogin(LoginResponse response, String username, String pass, String longitude,
            String latitude) {
        String url = "https://www.api-host.example/api.php";

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("act", "act_login"));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", pass));
        params.add(new BasicNameValuePair("lng", longitude));
        params.add(new BasicNameValuePair("lat", latitude));

        String result = NetworkUtils.post(url, params);

        String resultCode;

        try {
            JSONObject obj = new JSONObject(result);
            // msg is read before result, so a reply lacking msg throws and is ignored even when
            // result is success.
            String msg = obj.getString("msg");
            resultCode = obj.getString("result");
            if (resultCode.equals("success")) {
                response.resultCode = LoginResponse.ResultCode.SUCCESS;
                response.message = msg;
            }
        } catch (JSONException jsone) {
            jsone.printStackTrace();
        }
        return response;
    }

    @Override
    protected LoginResponse.Action taskType() {
        return LoginResponse.Action.XMPP_LOGIN;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The presence settings affect only the packet sent after the XMPP login, not the web request.
     */
    public void setPresenceType(org.jivesoftware.smack.packet.Presence.Type presence) {
        presenceType = presence;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPresenceMode(org.jivesoftware.smack.packet.Presence.Mode mode) {
        presenceMode = mode;
    }

    /**
     * Coordinates go to the API as the strings given, and stay "0" if never set.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
