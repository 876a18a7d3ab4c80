/*
 * Logs a user in two steps in sequence: first against the HTTP API, which may return a server-side
 * username and device data, then against the XMPP server with that username and the given
 * password. XmppManager's logging-in flag is raised at the start and lowered on each path that
 * reports an outcome. The outcome reaches the handler as MSG_LOGIN_SUCCESS or MSG_LOGIN_FAILED
 * with a LoginResponse. Callers set username, password, longitude and latitude before run.
 */
package com.welnovik.heydo.task;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.service.LoginResponse;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseTask {
	
	private static final String TAG = "LoginRunnable";

	String username;
	String password;
	String longitude;
	String latitude;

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

	public LoginTask(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {

		XmppManager.getInstance().setLoggingIn(true);



		LoginResponse result = new LoginResponse();
		result.action = LoginResponse.Action.XMPP_LOGIN;
		result.data = new Bundle();
		// loginViaHttp fills this same LoginResponse and returns it, and its resultCode decides
		// whether XMPP login is attempted at all.
		result = loginViaHttp(result,username,password,longitude,latitude);
		if(result.resultCode == LoginResponse.ResultCode.FAILED) {
			Logger.getInstance().info(TAG+" 登录小爱失败");
			XmppManager.getInstance().setLoggingIn(false);
			handler.obtainMessage(Const.MSG_LOGIN_FAILED,result).sendToTarget();
		} else {
			Logger.getInstance().info(TAG+" 登录小爱成功");
			// The username returned by the API replaces the field, so the XMPP login below and the
			// success message both use the server's account name.
			String account = result.data.getString("username");
			if(account != null){
				username = account;
			}
			try {
				XMPPConnection connection = XmppManager.getInstance().getConnection();
				Logger.getInstance().info(TAG+" connectionisConnected = "+(connection.isConnected()));
				// An already authenticated connection is closed, and the connection is then
				// requested again from XmppManager before login.
				if (connection.isAuthenticated()) {
					XmppManager.getInstance().closeConnection();
					connection = XmppManager.getInstance().getConnection();
				}

				SASLAuthentication.supportSASLMechanism("PLAIN",0) ;
				connection.login(username, password);
				org.jivesoftware.smack.packet.Packet presence = new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available);
				connection.sendPacket(presence);

				Logger.getInstance().info(TAG+" 登录openFire成功");

				result.resultCode = LoginResponse.ResultCode.SUCCESS;
				result.data.putString("username", username);
				handler.obtainMessage(Const.MSG_LOGIN_SUCCESS, result).sendToTarget();
				XmppManager.getInstance().setLoggingIn(false);
			} catch (Exception e) {
				String message = e.getMessage();
				XmppManager.getInstance().setLoggingIn(false);
				// Messages starting with "Not connected to server" or "SASL authentication" get
				// one retry and return. An "Already logged in to server" message goes through the
				// empty branch to the failure report like any other message, and so does a null
				// message.
				if(message != null){
					if(message.startsWith("Not connected to server")){
						retryXmppLogin(result);
						return;
					}else if (message.startsWith("Already logged in to server")) {
					}else if(message.startsWith("SASL authentication")){
						retryXmppLogin(result);
						return;
					}
				}
				Logger.getInstance().info(TAG+" 登录openFire失败");
				result.resultCode = LoginResponse.ResultCode.FAILED;
				result.message = e.getMessage();
				handler.obtainMessage(Const.MSG_LOGIN_FAILED, result).sendToTarget();
			}
		}
	}

	/**
	 * Repeats the XMPP half of login once, with a presence of priority 1 and mode available. It
	 * raises the logging-in flag again, and on failure it also closes the connection before
	 * posting MSG_LOGIN_FAILED with the exception text; it never retries a second time.
	 */
	private void retryXmppLogin(LoginResponse loginResult) {
		XmppManager.getInstance().setLoggingIn(true);
		try {
			XMPPConnection connection = XmppManager.getInstance().getConnection();
			if (connection.isAuthenticated()) {
				XmppManager.getInstance().closeConnection();
				connection = XmppManager.getInstance().getConnection();
			}

			SASLAuthentication.supportSASLMechanism("PLAIN",0) ;
			connection.login(username, password);
			connection.sendPacket(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available, null, 1, org.jivesoftware.smack.packet.Presence.Mode.available));

			loginResult.resultCode = LoginResponse.ResultCode.SUCCESS;
			loginResult.data.putString("username", username);
			handler.obtainMessage(Const.MSG_LOGIN_SUCCESS, loginResult).sendToTarget();
			XmppManager.getInstance().setLoggingIn(false);

		} catch (Exception e) {
			XmppManager.getInstance().setLoggingIn(false);
			XmppManager.getInstance().closeConnection();
			loginResult.resultCode = LoginResponse.ResultCode.FAILED;
			loginResult.message = e.getMessage();
			handler.obtainMessage(Const.MSG_LOGIN_FAILED, loginResult).sendToTarget();
		}
	}


	/**
	 * Posts act_login with the credentials and coordinates and maps the JSON reply onto result.
	 * "msg" is read before "result", so a reply without it fails even when result is success. On
	 * success, device, username and is_bind are all required: a missing one throws after
	 * resultCode was set to SUCCESS, and the catch resets it to FAILED with the raw reply as
	 * message. The local username shadows the field, which run updates from result.data.
	 */
	private LoginResponse  loginViaHttp(LoginResponse result,String account,String password,String longitude,String latitude) {
		List<NameValuePair> 	params 			= new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("act","act_login"));
		params.add(new BasicNameValuePair("username",account));
		params.add(new BasicNameValuePair("password",password));
		params.add(new BasicNameValuePair("lng",longitude));
		params.add(new BasicNameValuePair("lat",latitude));

		String results = NetworkUtils.post("http://www.server.example/api2.php", params);
		Log.i("LoginRunnable", "results = "+results);

		JSONObject json;
		String msg;
		try {
			json = new JSONObject(results);
			msg = json.getString("msg");

			if(json.getString("result").equals("success")){

				result.resultCode = LoginResponse.ResultCode.SUCCESS;
				result.result = msg;

				String device = json.getString("device");
				String username = json.getString("username");
				int isBind = json.getInt("is_bind");

				result.data.putString("username", username);
				// An empty device string is stored as "0"; for example, {"device":""} gives device
				// "0" in the bundle.
				if(device == null || "".equals(device)){
					device = "0";
				}
				result.data.putString("device", device);
				result.data.putInt("is_bind", isBind);

			}else{
				result.resultCode = LoginResponse.ResultCode.FAILED;
				result.result = "failed";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			result.resultCode = LoginResponse.ResultCode.FAILED;
			result.message = results;
		}

		return result;
	}
}
