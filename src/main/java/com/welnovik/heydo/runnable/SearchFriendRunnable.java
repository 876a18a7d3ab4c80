/*
 * Searches the app API for users by name and reports only the first match's user_name under
 * MSG_SEARCH_FRIEND_SUCCESS. Every other outcome ends in MSG_SEARCH_FRIEND_FAILED with no object:
 * a non-success reply, an empty list, or JSON that fails to parse. setUserName should be called
 * before run, or user_name is sent as null.
 */
package com.welnovik.heydo.runnable;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendRunnable extends HandlerRunnable {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public SearchFriendRunnable(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "userlist"));
		params.add(new BasicNameValuePair("user_name", userName));
		params.add(new BasicNameValuePair("limit1", "0"));
		params.add(new BasicNameValuePair("limit2", "20"));
		String results = NetworkUtils
				.post("http://www.app-server.example/api.php", params);
		Logger.getInstance().info("searchFriend---result=" + results);
		try {
			JSONObject jsonObject = new JSONObject(results);
			// 处理服务器返回的搜索结果，取第一个匹配的用户
			if (jsonObject.getString("result").equals("success")) {
				JSONArray jsonArray = jsonObject.getJSONArray("msg");
				// A missing or non-array msg makes getJSONArray throw, which lands in the catch
				// and then the failure message. An empty array also falls through to failure.
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject userObj = jsonArray.getJSONObject(0);
					String user_name = userObj.getString("user_name");
					handler.obtainMessage(Const.MSG_SEARCH_FRIEND_SUCCESS, user_name).sendToTarget();
					// Returning here keeps the failure message below from also being sent after a
					// success.
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached after any non-success reply, an empty match list or a JSON error. The message
		// carries no object, so the receiver cannot tell these cases apart.
		handler.obtainMessage(Const.MSG_SEARCH_FRIEND_FAILED)
				.sendToTarget();
	}
}
