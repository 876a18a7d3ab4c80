/*
 * Posts a user-info request carrying the stored token to the app API. It hands the raw response
 * string to the handler under MSG_LOAD_TROYDATA_FIN. setToken has to be called before run, or the
 * token parameter is sent as null.
 */
package com.welnovik.heydo.runnable;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetTroyRunnable extends HandlerRunnable {
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public GetTroyRunnable(Handler handler) {
		super(handler);
	}

	@Override
	public void run() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("act", "userinfo"));
		params.add(new BasicNameValuePair("type", "get"));
		params.add(new BasicNameValuePair("date", "all"));
		params.add(new BasicNameValuePair("token", token));
		String result = NetworkUtils
				.post("http://www.app-server.example/api.php", params);
		// The response goes out unparsed, exactly as NetworkUtils.post returned it. Any
		// interpretation is left to whoever handles the message.
		handler.obtainMessage(Const.MSG_LOAD_TROYDATA_FIN, result).sendToTarget();
	}
	
}
