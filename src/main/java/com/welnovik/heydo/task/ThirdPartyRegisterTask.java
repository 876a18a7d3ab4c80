/*
 * Registers an account from third-party login data. It first calls the HTTP API with openid,
 * unionid, nickname, city and avatar URL, then, for a new account only, performs XMPP in-band
 * registration with the same username and password. parseAccountInfo decides from the API reply
 * whether the account already existed and records that in accountExists, which run reads right
 * after. On success the handler gets message 28929 with a map holding the username and password to
 * use. Every failure posts 28930, with "conflict(409)" for an XMPP conflict and an empty string
 * otherwise.
 */
package com.welnovik.heydo.task;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.ServerRouter;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyRegisterTask extends BaseTask {
	private static final String TAG = "RegisterRunnable2";

	/**
	 * Set by parseAccountInfo and read by run immediately after; it stays false if parsing fails.
	 */
	boolean accountExists = false;

	String username;
	String password;
	String openId;
	String unionId;
	String nickname;
	String city;
	String headImgUrl;
	String mobilePhone;
	String code;
	String action;

	public String getUnionId() {
		return unionId;
	}

	public void setUnionId(String unionId) {
		this.unionId = unionId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		this.headImgUrl = headImgUrl;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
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

	public ThirdPartyRegisterTask(Handler handler) {
		super(handler);

	}

	/**
	 * True only when the reply parses and its result equals "success", ignoring case; malformed
	 * JSON or a missing key gives false.
	 */
	private boolean isRegisterSuccess(String regResult) {
		try {
			JSONObject json = new JSONObject(regResult);
			if (json.getString("result").equalsIgnoreCase("success")) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decides between a new and an existing account from the reply's info value. When the last
	 * four characters of info equal the literal checked below, the task's own credentials are
	 * returned and accountExists is false. Otherwise user_name and pass are read from the nested
	 * info object and accountExists becomes true. It returns null on a JSONException, leaving
	 * accountExists unchanged.
	 */
	private Map<String, String> parseAccountInfo(String regResult) {
		JSONObject json = null;
		String username = null;
		String password = null;
		try {
			json = new JSONObject(regResult);
			String info = json.getString("info");
			// An info shorter than four characters makes substring throw, which is not a
			// JSONException and so reaches run's catch as failure 28930.
			Log.i(TAG, "info.substring(info.length()-4) = " + info.substring(info.length() - 4));
			Log.d(TAG, "返回账号和密码 ====" + ("注册成功".equals(info.substring(info.length() - 4))));
			if ("注册成功".equals(info.substring(info.length() - 4))) {
				Log.i(TAG, "注册成功 = " + true);
				username = this.username;
				password = this.password;
				accountExists = false;
			} else {
				Log.i(TAG, "注册成功 = fale");
				username = json.getJSONObject("info").getString("user_name");
				password = json.getJSONObject("info").getString("pass");
				accountExists = true;
			}
			Map<String, String> account = new HashMap<String, String>();
			account.put("username", username);
			account.put("password", password);
			return account;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the act value from action plus the profile data; mobilePhone and code are not sent by
	 * this request. Returns the raw reply.
	 */
	private String requestThirdPartyRegister() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", action));
		Log.d("test", "unionid =" + unionId + ",nickname =" + nickname + ",city=" + city + ",headimgurl=" + headImgUrl);
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("openid", openId));
		params.add(new BasicNameValuePair("unionid", unionId));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("headimgurl", headImgUrl));
		String results = NetworkUtils.post("http://www.server.example/api2.php", params);
		Log.d(TAG, "注册到examplecorp数据库--" + results);
		return results;
	}

	@Override
	public void run() {
		super.run();
		try {
			String regResult = requestThirdPartyRegister();

			if (isRegisterSuccess(regResult)) {
				Log.d(TAG, "注册到examplecorp成功--");
				Map<String, String> account = parseAccountInfo(regResult);

				// An existing account skips XMPP registration, and the map holds the credentials
				// the API returned.
				if (accountExists) {
					handler.obtainMessage(28929, account).sendToTarget();
				} else {
					XMPPConnection connection = XmppManager.getInstance().getConnection();
					org.jivesoftware.smack.packet.Registration ar = new org.jivesoftware.smack.packet.Registration();
					ar.setType(org.jivesoftware.smack.packet.IQ.Type.SET);
					ar.setTo(connection.getServiceName());
					Map<String, String> fields = new HashMap<String, String>();
					fields.put("username", username);
					fields.put("password", password);
					fields.put("android", "geolo_createUser_android");
					ar.setAttributes(fields);
					// The collector is created before sending so the reply matching this packet ID
					// cannot be missed, and the finally cancels it whether the send, the wait or
					// neither throws.
					PacketCollector entryPasswordReturn = connection .createPacketCollector(new org.jivesoftware.smack.filter.AndFilter(new org.jivesoftware.smack.filter.PacketIDFilter(ar.getPacketID()), new org.jivesoftware.smack.filter.PacketTypeFilter(org.jivesoftware.smack.packet.IQ.class)));
					org.jivesoftware.smack.packet.IQ dd;
					try {
						connection.sendPacket(ar);
						// nextResult waits up to Smack's reply timeout and yields null when
						// nothing arrives.
						dd = (org.jivesoftware.smack.packet.IQ) entryPasswordReturn.nextResult(SmackConfiguration.getPacketReplyTimeout());
					} finally {
						entryPasswordReturn.cancel();
					}
					Log.d(TAG, "注册到openFire--");
					if (dd != null) {
						Log.d(TAG, dd.toXML());
						if (dd.getType() == org.jivesoftware.smack.packet.IQ.Type.ERROR) {
							if ("conflict".equals(dd.getError().getCondition())) {
								handler.obtainMessage(28930, "conflict(409)").sendToTarget();
							} else {
								handler.obtainMessage(28930, "").sendToTarget();
							}
						} else if (dd.getType() == org.jivesoftware.smack.packet.IQ.Type.RESULT) {
							Log.d(TAG, "注册openFire成功--");
							handler.obtainMessage(28929, account).sendToTarget();
						}
					} else {
						handler.obtainMessage(28930, "").sendToTarget();
					}
				}
			} else {
				Log.d(TAG, "注册examplecorp失败");
				handler.obtainMessage(28930, "").sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(28930, "").sendToTarget();
		}

	}

	/**
	 * Sends a delete request for username to the server's user service through ServerRouter.route
	 * and logs the reply; errors are printed and ignored.
	 */
	private void rollbackOpenfireRegistration() {
		String url = "http://www.server.example:9090/plugins/userService/userservice?type=delete&secret=YOUR_SECRET&username="+username;
		HttpGet request = new HttpGet(ServerRouter.route(url));	
		try {
			String output = EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(),"utf-8");
			Log.d(TAG, "回滚openfire注册" + output);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
