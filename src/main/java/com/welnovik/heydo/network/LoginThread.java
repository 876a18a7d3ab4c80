/*
 * Logs in on a worker thread in two stages: an HTTP login call to the app server, then an XMPP
 * login on the shared connection followed by an available presence. Callers set the username,
 * password, longitude and latitude, then call wakeUp. Results come back as LoginResponse objects
 * in handler messages MSG_LOAD_NETWORKDATA_FIN or MSG_LOAD_NETWORKDATA_FAIL. The state char from
 * RequestThread drives run: 'r' makes one attempt, 's' ends the loop, and after a failure the
 * thread parks in 'w' until wakeUp is called again.
 */
package com.welnovik.heydo.network;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.service.LoginResponse.Action;
import com.welnovik.heydo.service.LoginResponse.ResultCode;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginThread extends RequestThread {

	String username;
	String password;
	String longitude;
	String latitude;

	public LoginThread(Handler h) {
		super(h);
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public void run() {
		// Each pass through 'r' either sets 's' and leaves through continue, or breaks out of the
		// switch into the wait below.
		while (state != 's') {
			switch (state) {
			case 'r':

				// 28680: 登录失败, 28681: 登录成功
				LoginResponse resp = new LoginResponse();
				resp.action = Action.XMPP_LOGIN;
				resp = sendLoginRequest(resp, username, password, longitude,latitude);
				// Any result other than SUCCESS, including one left unset because the reply's
				// result was not "success", is forced to FAILED before it is reported.
				if (resp.result != ResultCode.SUCCESS) {
					resp.result = ResultCode.FAILED;
					handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL, resp).sendToTarget();
					break;
				}

				 XMPPConnection xmppConnection;
				 try {
					 xmppConnection = XmppManager.getInstance().getConnection();
					 // An already authenticated connection is closed and a new one fetched, so the
					 // login below runs on a fresh connection rather than an earlier session.
					 if (xmppConnection.isAuthenticated()) {
						 XmppManager.getInstance().closeConnection();
						 xmppConnection = XmppManager.getInstance().getConnection();
					 }
					 xmppConnection.login(username, password);
					 // Announces availability with priority 1 and mode available once the XMPP
					 // login succeeds.
					 xmppConnection.sendPacket((org.jivesoftware.smack.packet.Packet) new Presence(Presence.Type.available, null, 1,
							 Presence.Mode.available));
					 resp.result = ResultCode.SUCCESS;
					 handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FIN,resp).sendToTarget();
					 state = 's';
					 continue;
				 } catch (Exception e) {
					 Logger.getInstance().error("xmppLoginRun---exe" + e.getMessage());
					 resp.result = ResultCode.FAILED;
					 resp.message = e.getMessage();
					 handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL, resp).sendToTarget();
					 break;
				 }

			}

			synchronized (this) {
				try {
					// The state is set to 'w' under the lock before waiting. wakeUp sets 'r' under
					// the same lock, so the woken loop makes another attempt.
					state = 'w';
					this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void wakeUp() {
		// 'i' means the thread has never run: the first call starts it, and later calls wake the
		// parked thread.
		if (state == 'i') {
			state = 'r';
			start();
			return;
		}
		synchronized (this) {
			this.notify();
			state = 'r';
		}
	}

	private LoginResponse sendLoginRequest(LoginResponse resp, String username,
			String password, String longitude, String latitude) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("act", "act_login"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("lng", longitude));
		params.add(new BasicNameValuePair("lat", latitude));

		String str = NetworkUtils.post("http://www.app-server.example/api.php", params);
		JSONObject json;
		try {
			json = new JSONObject(str);
			// A non-JSON reply or a missing "msg" or "result" key throws JSONException and gives
			// FAILED. A valid reply whose result is not "success" leaves resp.result as it was.
			String msg = json.getString("msg");
			if (json.getString("result").equals("success")) {
				resp.result = ResultCode.SUCCESS;
				resp.message = msg;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resp.result = ResultCode.FAILED;
		}

		return resp;

	}
}
