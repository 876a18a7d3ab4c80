/*
 * Removes a friend by posting del_friend with the name and token to the HTTP API and, unless the
 * server replies "fail", dropping the matching XMPP roster entry. Success and failure reach the
 * handler as MSG_DELETE_FRIEND_SUCCESS or MSG_DELETE_FRIEND_FAIL, each carrying friendName.
 */
package com.welnovik.heydo.task;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.XmppManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class DeleteFriendTask extends BaseTask {
	
	String friendName;
	String token;
	
	/**
	 * All inputs arrive through the constructor, so the task is ready to queue once it is built.
	 */
	public DeleteFriendTask(Handler handler,String friendName,String token) {
		super(handler);
		this.friendName = friendName;
		this.token = token;
	}

	@Override
	public void run() {
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("act","del_friend"));
			params.add(new BasicNameValuePair("friend_name", JidUtils.removeServerPart(friendName)));
			params.add(new BasicNameValuePair("token",token));
			String results = NetworkUtils.post("http://www.server.example/api2.php",params);
			JSONObject json = new JSONObject(results);
			if(json.getString("result").equals("fail")){
				handler.obtainMessage(Const.MSG_DELETE_FRIEND_FAIL,friendName).sendToTarget(); 
			} else {
				Roster roster = XmppManager.getInstance().getConnection().getRoster();
				
				RosterEntry entry = roster.getEntry(friendName);
				Log.i("ActivityContactDetail", "roster"+(entry!=null));
				// A friend missing from the roster is skipped, and the task still reports success.
				if(entry != null){
					roster.removeEntry(entry);
				}
				Collection<RosterEntry> rosters = roster.getEntries();
				for (RosterEntry rosterCurrent : rosters) {
					Log.i("ActivityContactDetail","roster"+rosterCurrent.getUser());
				}
				
				handler.obtainMessage(Const.MSG_DELETE_FRIEND_SUCCESS,friendName).sendToTarget();
			}
		}catch(Exception e){
			// Any exception, whether from the POST, the JSON parsing or the roster, ends here as a
			// failure with friendName.
			handler.obtainMessage(Const.MSG_DELETE_FRIEND_FAIL,friendName).sendToTarget(); 
		}
	}
}
