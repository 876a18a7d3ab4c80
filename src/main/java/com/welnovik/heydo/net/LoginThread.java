/*
 * Logs a user in on a worker thread in two steps: an HTTP form post with name, password and
 * coordinates, then an XMPP login with the same name and password on the connection XmppManager
 * holds. It reuses the parent's state character, handler and wait/notify cycle. startLogin sets
 * 'r', run makes one attempt and posts the XmppResult to the handler as MSG_LOAD_NETWORKDATA_FIN
 * or MSG_LOAD_NETWORKDATA_FAIL. Success sets 's' and ends the thread, and failure parks it in 'w'.
 */
package com.welnovik.heydo.net;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.service.XmppResult;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginThread extends NetWorkThread {
    /**
     * These are read by run on the worker thread, so set them before calling startLogin.
     */
    String mUserName;
    String mPasswd;
    String mLng;
    String mLat;

    public LoginThread(Handler handler) {
        super(handler);

    }

    public String getmUserName() {
        return mUserName;
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    public String getmPasswd() {
        return mPasswd;
    }

    public void setmPasswd(String mPasswd) {
        this.mPasswd = mPasswd;
    }

    public String getmLng() {
        return mLng;
    }

    public void setmLng(String mLng) {
        this.mLng = mLng;
    }

    public String getmLat() {
        return mLat;
    }

    public void setmLat(String mLat) {
        this.mLat = mLat;
    }

    @Override
    public void run() {
        while (super.state != 's') {
            switch (super.state) {
                case 'r':
                    XmppResult.XmppCmds cmd = XmppResult.XmppCmds.XMPP_LOGIN;
                    XmppResult result = new XmppResult();
                    result.what = cmd;
                    // The XMPP step is skipped whenever the HTTP step leaves the status FAILED,
                    // and the message goes out before the thread waits.
                    result = loginXiaoAi(result, mUserName, mPasswd, mLng, mLat);
                    if (result.status == XmppResult.Status.FAILED) {
                        handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL,result).sendToTarget();
                        break;
                    }
                    try {
                        XMPPConnection connection = XmppManager.getInstance()
                                .getConnection();
                        // An already authenticated connection is closed and replaced, so the login
                        // below runs on a connection that has not logged in yet.
                        if (connection.isAuthenticated()) {
                            XmppManager.getInstance().closeConnection();
                            connection = XmppManager.getInstance().getConnection();
                        }
                        connection.login(mUserName, mPasswd);
                        // Once logged in, the user is announced as available with priority 1.
                        Presence presence = new Presence(Presence.Type.available, null, 1,
                                Presence.Mode.available);
                        connection.sendPacket(presence);
                        result.status = XmppResult.Status.SUCCESS;
                        handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FIN,result).sendToTarget();
                        // On success, continue skips the wait below, and the while test then sees
                        // 's' and the thread ends.
                        state = 's';
                        continue;
                    } catch (Exception e) {
                        Logger.getInstance().error("xmppLoginRun---exe" + e.getMessage());
                        result.status = XmppResult.Status.FAILED;
                        result.obj = e.getMessage();
                        handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL,result).sendToTarget();
                    }
                default:
                    break;
            }
            synchronized (this) {
                try {
                    state = 'w';
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The first call sets 'r' before start, so run's first pass performs the login.
     */
    public void startLogin() {
        if (state == 'i') {
            state = 'r';
            this.start();
            return;
        }
        // Notify and the state change share the monitor, so the woken thread cannot resume until
        // state is already 'r'.
        synchronized (this) {
            this.notify();
            state = 'r';
        }
    }

    /**
     * Posts act=act_login with the given fields and parses the JSON reply. Only a 'result' of
     * "success" sets SUCCESS and stores the 'msg' value in obj. A reply that is not JSON, or lacks
     * either key, throws JSONException, which is caught, so the result comes back unchanged.
     */
    private XmppResult loginXiaoAi(XmppResult result,String username,String password,String lng,String lat){
        Logger.getInstance().info("loginXiaoAi--\n username=" + username
                + "  lat=" + lat + "  lng=" + lng);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("act", "act_login"));
        params.add(new BasicNameValuePair("username", username));
        params.add(new BasicNameValuePair("password", password));
        params.add(new BasicNameValuePair("lng", lng));
        params.add(new BasicNameValuePair("lat", lat));
        String results = NetworkUtils.post("http://service.example/api.php", params);
        try {
            JSONObject jsonObject = new JSONObject(results);
            String token = jsonObject.getString("msg");
            if(jsonObject.getString("result").equals("success")){
                result.status = XmppResult.Status.SUCCESS;
                result.obj = token;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
