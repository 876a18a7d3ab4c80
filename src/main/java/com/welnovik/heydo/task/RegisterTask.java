/*
 * Registers a new account on the XMPP server by in-band registration and, only after that
 * succeeds, on the HTTP API with the phone number and code. If the HTTP step fails or its reply
 * can't be parsed, rollbackOpenfireRegistration asks the server's user service to delete the XMPP
 * account again. Outcomes go to the handler as message 28929 on success and 28930 on each failure,
 * carrying an error text or an empty string. The setters must fill the fields used before run.
 */
package com.welnovik.heydo.task;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.ServerRouter;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterTask extends BaseTask {
	private static final String TAG = "RegisterRunnable";

	String username;
	String password;
	String mobilePhone;
	String code;
	String action;
	String note;
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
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

	public RegisterTask(Handler handler) {
		super(handler);
	}

	/**
	 * Sends the act value taken from the action field, along with username, password, mobile_phone
	 * and code, and returns the raw reply.
	 */
	private String requestRegisterOnServer() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act",action));
		params.add(new BasicNameValuePair("username",username));
		params.add(new BasicNameValuePair("password",password));
		params.add(new BasicNameValuePair("mobile_phone",mobilePhone));
		params.add(new BasicNameValuePair("code",code));
		String results = NetworkUtils.post("http://www.server.example/api2.php", params);
		Log.d(TAG, "注册到examplecorp数据库--" + results);
		return results;
	}

	@Override
	public void run() {
		super.run();

		try {
			XMPPConnection connection = XmppManager.getInstance().getConnection();
			org.jivesoftware.smack.packet.Registration ar = new org.jivesoftware.smack.packet.Registration();
			ar.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
			ar.setTo(connection.getServiceName());
			java.util.Map<String, String> fields = new java.util.HashMap<String, String>();
			fields.put("username", username);
			fields.put("password", password);
			fields.put("android", "geolo_createUser_android");
			ar.setAttributes(fields);
			// The collector is created before sending and filters on this packet's ID and the IQ
			// type, so the server's reply cannot arrive unseen; if sending throws, the collector
			// is cancelled before the exception is rethrown.
			PacketCollector entryPasswordReturn = connection .createPacketCollector(new org.jivesoftware.smack.filter.AndFilter(new org.jivesoftware.smack.filter.PacketIDFilter(ar.getPacketID()), new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.IQ.class)));
			try {
				connection.sendPacket(ar);
			} catch (Exception ex) {
				entryPasswordReturn.cancel();
				throw ex;
			}
			// Waits up to Smack's packet reply timeout; a null result means no reply came and is
			// reported as failure 28930 with an empty text.
			org.jivesoftware.smack.packet.IQ dd = (org.jivesoftware.smack.packet.IQ) entryPasswordReturn.nextResult(SmackConfiguration.getPacketReplyTimeout());
			entryPasswordReturn.cancel();
			Log.d(TAG, "注册到openFire--");
			if (dd != null) {
				Log.d(TAG, dd.toXML());
				if(dd.getType() == org.jivesoftware.smack.packet.IQ.Type.ERROR ) {   
					// A conflict condition is passed on as the text "conflict(409)", and any other
					// error as an empty string.
					if("conflict".equals(dd.getError().getCondition())){
						handler.obtainMessage(28930,"conflict(409)").sendToTarget();
					}else{
						handler.obtainMessage(28930,"").sendToTarget();
					}
				} else if (dd.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT) {
					Log.d(TAG, "注册openFire成功--");
					String results = requestRegisterOnServer();
					String result;
					String msg;
					try {
						JSONObject json = new JSONObject(results);
						result = json.getString("result");
						msg = json.getString("info");
					} catch (Exception ex) {
						rollbackOpenfireRegistration();
						throw ex;
					}
					Log.i(TAG, "resultEn = "+ result);
					if (result.equalsIgnoreCase("success")) {
						Log.d(TAG, "注册examplecorp成功");
						handler.obtainMessage(28929,"").sendToTarget();
					}else{
						Log.d(TAG, "注册examplecorp失败");
						handler.obtainMessage(28930,msg).sendToTarget();
						// The rollback runs after the failure message is posted, so the handler
						// may act before the XMPP account is deleted.
						rollbackOpenfireRegistration();
					}
				}
			}else{
				handler.obtainMessage(28930,"").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(28930,"").sendToTarget();
		}
	}
	
	
	/**
	 * Sends a delete request for username to the server's user service, routed through
	 * ServerRouter.route, and logs the reply. Any error is printed and ignored, and the client's
	 * connection manager is shut down in every case.
	 */
	private void rollbackOpenfireRegistration() {
		String url = "";
		if("203.0.113.1".equals("203.0.113.2") || "203.0.113.2".equals("203.0.113.2")){
			url = "http://www.server.example:9090/plugins/userService/userservice?type=delete&secret=YOUR_SECRET&username="+username;
		}else{
			url = "http://203.0.113.3:9090/plugins/userService/userservice?type=delete&secret=YOUR_SECRET&username="+username;
		}
		HttpGet request = new HttpGet(ServerRouter.route(url));	
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			String output = EntityUtils.toString(client.execute(request).getEntity(),"utf-8");
			Log.d(TAG, "回滚openfire注册" + output);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		
	}
}
