/*
 * Runs the same two-step login as LoginRunnable, an HTTP login to the app API followed by an XMPP
 * login and presence, inside the XmppRunnable framework. Instead of posting to a Handler, execute
 * returns the XmppResult obtained from createResult, and getCmd tags it as XMPP_LOGIN. Presence
 * type, status text and mode can be set before running. Coordinates default to "0", while user
 * name and password have to be set.
 */
package com.welnovik.heydo.runnable;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.listener.XmppListener;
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

public class XmppLoginRunnable extends XmppRunnable {

	private String mUserName;
	private String mPasswd;
	/**
	 * Defaulting to "0" means the HTTP login still sends a value for lng and lat when no location
	 * was set.
	 */
	private String mLng = "0", mLat = "0";
	/**
	 * By default the presence is available with no status text. setType, setMode and setStatus
	 * change what is announced after login.
	 */
	private Presence.Type mType = Presence.Type.available;
	private Presence.Mode mMode = Presence.Mode.available;
	private String mStatus = null;
	

	public XmppLoginRunnable(XmppListener listener) {
		super(listener);
	}

	@Override
	public XmppResult execute() {
		XmppResult result = createResult();
		result = loginXiaoAi(result, mUserName, mPasswd, mLng, mLat);
		// Only an explicit FAILED status skips the XMPP step. loginXiaoAi never sets FAILED, so
		// after a rejected reply the status is whatever createResult set.
		if (result.status != XmppResult.Status.FAILED) {
			try {
				XMPPConnection connection = XmppManager.getInstance()
						.getConnection();
				// Smack refuses to log in again on an authenticated connection. So the connection
				// is closed and fetched anew first.
				if (connection.isAuthenticated()) {
					XmppManager.getInstance().closeConnection();
					connection = XmppManager.getInstance()
							.getConnection();
				}
				connection.login(mUserName, mPasswd);
				// Built from the configurable type, status text and mode, with priority fixed at
				// 1.
				Presence presence = new Presence(mType, mStatus, 1, mMode);
				connection.sendPacket(presence);
				result.status = XmppResult.Status.SUCCESS;
			} catch (Exception e) {
				// On failure obj changes from the HTTP token to the exception message.
				Logger.getInstance().error("xmppLoginRun---exe" + e.getMessage());
				result.status = XmppResult.Status.FAILED;
				result.obj = e.getMessage();
			}
		}
		return result;
	}

	/**
	 * Identical to LoginRunnable's loginXiaoAi. It sets SUCCESS and stores msg in obj only when
	 * result equals success. A JSON error is just printed, leaving result as passed in.
	 */
	private XmppResult loginXiaoAi(XmppResult result, String username,
			String password, String lng, String lat) {
		Logger.getInstance().info(
				"loginXiaoAi--\n username=" + username
						+ "  lat=" + lat + "  lng=" + lng);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "act_login"));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("lng", lng));
		params.add(new BasicNameValuePair("lat", lat));
		String results = NetworkUtils.post("http://www.app-server.example/api.php",
				params);
		try {
			JSONObject jsonObject = new JSONObject(results);
			String token = jsonObject.getString("msg");
			if (jsonObject.getString("result").equals("success")) {
				result.status = XmppResult.Status.SUCCESS;
				result.obj = token;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected XmppResult.XmppCmds getCmd() {
		return XmppResult.XmppCmds.XMPP_LOGIN;
	}

	public void setUserName(String aName) {
		mUserName = aName;
	}

	public void setPasswd(String aPasswd) {
		mPasswd = aPasswd;
	}

	public void setType(Presence.Type aType) {
		mType = aType;
	}

	public void setStatus(String aStatus) {
		mStatus = aStatus;
	}

	public void setMode(Presence.Mode aMode) {
		mMode = aMode;
	}
	
	public void setLng(String nLng){
	  mLng = nLng;	
	}
	
	public void setLat(String nLat){
	  mLat = nLat;		
	}
}
