/*
 * Adds a friend in two steps: an add_friend POST to the HTTP API with the friend's name and token,
 * then, unless the server answers "fail", a roster entry over XMPP. The outcome goes to the
 * handler as MSG_ADD_FRIEND_SUCCESS or MSG_ADD_FRIEND_FAILED, and the setters must fill friendName
 * and token before run.
 */
package com.welnovik.heydo.task;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AddFriendTask extends BaseTask {
	
	private String friendName;
	private String note;
	private String token;
	private boolean success = false;
	
	public AddFriendTask(Handler handler) {
		super(handler);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public void run() {
		try{
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act","add_friend"));
			// The API gets the name passed through JidUtils.removeServerPart, while the roster
			// entry below uses friendName unchanged.
			params.add(new BasicNameValuePair("friend_name",JidUtils.removeServerPart(friendName)));
			params.add(new BasicNameValuePair("token",token));
			String results = NetworkUtils.post("http://www.server.example/api2.php",params);
			Log.i("AddFriendRunnable", results);
			JSONObject json = new JSONObject(results);
			// Any result other than "fail" counts as success; a missing result key throws and
			// lands in the catch.
			if(json.getString("result").equals("fail")){
				handler.obtainMessage(Const.MSG_ADD_FRIEND_FAILED,friendName).sendToTarget(); 
			} else {
				Roster roster = XmppManager.getInstance().getConnection().getRoster();
				roster.createEntry(friendName, null, null);
				
				for (RosterEntry entry : roster.getEntries()) {
					Log.i("ActivityContactDetail","roster"+entry.getUser()+entry.getType());
				}
				handler.obtainMessage(Const.MSG_ADD_FRIEND_SUCCESS,friendName).sendToTarget();
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Here the failure message carries the exception text, whereas the "fail" branch
			// carries friendName.
			handler.obtainMessage(Const.MSG_ADD_FRIEND_FAILED,e.getMessage()).sendToTarget(); 
		}
	}
}
