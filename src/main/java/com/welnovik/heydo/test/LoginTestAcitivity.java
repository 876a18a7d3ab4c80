/*
 * Logs in to an XMPP server on a worker thread, since Android forbids network I/O on the main
 * thread, then announces an available presence. The outcome goes to handler as a Message with what
 * set to Login_Handler_What and arg1 set to 1 for success or 0 for any exception from connecting,
 * logging in or sending. handler is created on the main thread during construction, so it runs on
 * the main looper and logs the result there.
 */
package com.welnovik.heydo.test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.HdBaseTitleActivity;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

public class LoginTestAcitivity extends HdBaseTitleActivity {
	public static final int Login_Handler_What = 0x100;
	public static final String TAG = "MainActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_test);
		super.onCreate(savedInstanceState);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {  
					XMPPConnection con = XmppManager.getInstance()  
							.getConnection(); 
					con.login("test_user", "PASSWORD_PLACEHOLDER"); 
					Presence presence = new Presence(Presence.Type.available);  
					con.sendPacket(presence);
					Message message = Message.obtain();
					message.what = Login_Handler_What;
					message.arg1 = 1;
					handler.sendMessage(message);
				}  catch (Exception e) {
					e.printStackTrace();
					Message message = Message.obtain();
					message.what = Login_Handler_What;
					message.arg1 = 0;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Login_Handler_What:
				Log.i(TAG, msg.arg1 == 1?"登录成功":"登录失败");
				break;
			}
		}
	};
}
