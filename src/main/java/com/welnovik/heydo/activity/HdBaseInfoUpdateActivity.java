/*
 * Base for profile-editing screens. It loads the account's XmppVcard in onCreate and saves
 * single-field changes in the background. Each update method sets one field on infoService on an
 * AsyncExecutor thread, saves the vcard over the shared XmppManager connection, and posts a finish
 * or fail message. The handler shows a toast, and on success it returns RESULT_OK and closes the
 * screen.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.XmppManager;

public class HdBaseInfoUpdateActivity extends HdBaseTitleActivity {

	protected XmppVcard infoService;
	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it runs
	 * messages on the main thread. Background threads may safely post results here.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Results that arrive while the screen is not resumed are dropped: no toast is shown
			// and the screen does not close.
			if(resumed){
				switch(msg.what){
				case Const.MSG_UPDATE_INFO_FIN: // 更新成功
					Toast.makeText(HdBaseInfoUpdateActivity.this, R.string.str_info_update_fin, Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					finish();
					break;
				case Const.MSG_UPDATE_INFO_FAIL: // 更新失败
					Toast.makeText(HdBaseInfoUpdateActivity.this, R.string.str_info_update_fail, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	};
	/**
	 * upload vcard to server, and change user's nick
	 * @param nick
	 */
	protected void updateInfo(final String nick)
	{
		AsyncExecutor.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				try {
					// The field is set on the shared infoService object, so it must have been
					// loaded in onCreate before this runs.
					infoService.setNickname(nick);
					infoService.saveVcard(XmppManager.getInstance().getConnection());
					// saveVcard already keeps the local copy; the nickname saves it once more.
					infoService.saveLocal();
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FAIL).sendToTarget();
				}
			}
		});
	}
	protected void updateInfoValue(final String value)
	{
		AsyncExecutor.getInstance().execute(new Runnable(){

			@Override
			public void run() {
				try {
					infoService.setSignature(value);
					infoService.saveVcard(XmppManager.getInstance().getConnection());
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FAIL).sendToTarget();
				}
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The profile is loaded here, before any update method runs, because each update changes
		// this object and saves it whole.
		infoService = new XmppVcard(this);

		infoService.loadProfile(XmppManager.getInstance().getConnection(),
				AccountManager.getInstance(this).getJid());
	}
	protected void updateInfoTimestamp(final long timestamp) {
		AsyncExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The birthday is passed as a long timestamp and saved in the same way as the
					// other fields.
					infoService.setBirthday(timestamp);
					infoService.saveVcard(XmppManager.getInstance().getConnection());
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FAIL).sendToTarget();
				}
			}
		});

	}
}
