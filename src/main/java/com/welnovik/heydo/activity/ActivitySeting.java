/*
 * Settings screen with five on/off switches, cup commands and cache clearing. Switch states live
 * in CacheStore under their own keys; until the "saved" flag is set, defaults are written and then
 * read on later launches. One MyListener toggles a key and its image and, for three switches,
 * sends a matching command through helper, refusing with a dialog when no cup is connected.
 * Restart and restore send restartCup and adjustWeight, and the two clear rows delegate to
 * ActivityNormal. BleConnector sets helper and isBind once connected, and onDestroy unbinds only
 * then.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewDialogRegister;

public class ActivitySeting extends HdBaseTitleActivity {
	private ImageView[] imageView;
	/**
	 * Same order as imageView: 0 interruptionFree, 1 heighSafe, 2 msg, 3 sound, 4 lightScreen;
	 * MyListener's position arguments use these indices.
	 */
	private Boolean[] imageState;
	private ViewDialogRegister dialog;
	private CacheStore toolShaPre;
	private BleHelper helper;
	private BleHandler handler;
	private BleConnector bind;
	/**
	 * Set only in onConnected, so onDestroy unbinds only after a connection was made.
	 */
	private boolean isBind=false;
	protected static final String TAG = "ActivitySeting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dark_act_seting);
		title = getString(R.string.actSeting);
		super.onCreate(savedInstanceState);
		dialog = new ViewDialogRegister(this, R.style.MyDialog);
		
		
		// Replies from the cup are only logged after the base handling.
		handler = new BleHandler(){

			@Override
			protected void answerSetNoDisturbing(BleUtil.BleMessage obj) {
				super.answerSetNoDisturbing(obj);
				Log.d(TAG,"answerSetNoDisturbing:"+obj.data);
			}

			@Override
			protected void answerLightScreen(BleUtil.BleMessage obj) {
				super.answerLightScreen(obj);
				Log.d(TAG,"answerLightScreen msg:"+obj.data);
			}

			@Override
			protected void answerExitinguishScreen(BleUtil.BleMessage obj) {
				super.answerExitinguishScreen(obj);
				Log.d(TAG,"answerExitinguishScreen msg:"+obj.data.toString());
			}

			@Override
			protected void answerReset(BleUtil.BleMessage obj) {
				super.answerReset(obj);
				Log.d(TAG,"answerReset msg:"+obj);
			}

			@Override
			protected void answerAdjustWeight(BleUtil.BleMessage obj) {
				super.answerAdjustWeight(obj);
				Log.d(TAG,"answerAdjustWeight msg:"+obj);
			}
			
		};
		bind = new BleConnector();
		bind.connect(this, handler, new BleConnector.ConnectListener() {
			
			public void onConnected() {
				helper = bind.getBleHelper();
				isBind = true;
			}
		});
		toolShaPre = CacheStore.getInstance(this);
		imageView = new ImageView[] {
				(ImageView) findViewById(R.id.interruptionFree),
				(ImageView) findViewById(R.id.heighSafe),
				(ImageView) findViewById(R.id.msg),
				(ImageView) findViewById(R.id.sound),
				(ImageView) findViewById(R.id.lightScreen) };
		// When "saved" is false, defaults are written and "saved" set, so later launches take the
		// stored values.
		Boolean saved = toolShaPre.getBoolean("saved");
		if (saved) {
			imageState = new Boolean[] {
					toolShaPre.getBoolean("interruptionFree"),
					toolShaPre.getBoolean("heighSafe"),
					toolShaPre.getBoolean("msg"), toolShaPre.getBoolean("sound"),
					toolShaPre.getBoolean("lightScreen") };
		} else {
			toolShaPre.putBoolean("saved", true);
			// Defaults turn msg and sound on and the rest off, matching the keys written just
			// below.
			imageState = new Boolean[] { false, false, true, true, false };
			toolShaPre.putBoolean("interruptionFree", false);
			toolShaPre.putBoolean("heighSafe", false);
			toolShaPre.putBoolean("msg", true);
			toolShaPre.putBoolean("sound", true);
			toolShaPre.putBoolean("lightScreen", false);
		}
		int length = imageView.length;
		// One listener serves all five switches and dispatches on the clicked view's id.
		MyListener myListener = new MyListener();
		for (int i = 0; i < length; i++) {
			imageView[i].setOnClickListener(myListener);

			if (imageState[i]) {
				imageView[i].setImageResource(R.drawable.dark_switch_on_3x);
			} else {
				imageView[i].setImageResource(R.drawable.dark_switch_off_3x);
			}
		}

		View scan = findViewById(R.id.actSetingScan);
		scan.setOnClickListener(new OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(ActivitySeting.this,
						MipcaActivityCapture.class);
				startActivityForResult(intent, 0);
			}
		});

		View restart = findViewById(R.id.restart);
		restart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(helper!=null && helper.isConnected()){
					// The success dialog is based on the connection check alone and shown before
					// the command is sent, not on any reply.
					dialog.setDialogTitle("设置成功").setChooseVisible(true).show();
					helper.restartCup(0);
				}else{
					dialog.setDialogTitle("蓝牙连接失败").setChooseVisible(true).show();
				}
			}
		});

		View restore = findViewById(R.id.restore);
		restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(helper!=null && helper.isConnected()){
					dialog.setDialogTitle("设置成功").setChooseVisible(true).show();
					helper.adjustWeight(0);
				}else{
					dialog.setDialogTitle("蓝牙连接失败").setChooseVisible(true).show();
				}
				
			}
		});

		View clearCash = findViewById(R.id.clearCash);
		clearCash.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap gets a new dialog, passed to a static helper shared with
				// ActivityNormal.
				ActivityNormal.onClearCash(ActivitySeting.this, new ViewDialogRegister(ActivitySeting.this, R.style.MyDialog));
			}
		});

		View clearChat = findViewById(R.id.clearChat);
		clearChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNormal.onClearChat(ActivitySeting.this, new ViewDialogRegister(ActivitySeting.this, R.style.MyDialog));
			}
		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isBind){
			bind.unbind(this);
		}
	}
	// 点击事件
	public class MyListener implements OnClickListener {
		/**
		 * Holds the stored value from before the toggle, which change uses to choose the command.
		 */
		private boolean imgState;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.interruptionFree:
				if(helper!=null && helper.isConnected()){
					change("interruptionFree", 0);
				}else{
					dialog.setDialogTitle("蓝牙连接失败！").setChooseVisible(true).show();
				}
				break;
			case R.id.heighSafe:
				if(helper!=null && helper.isConnected()){
					change("heighSafe", 1);
				}else{
					dialog.setDialogTitle("蓝牙连接失败！").setChooseVisible(true).show();
				}
				break;
			case R.id.msg:
				// msg and sound need no connection: change only flips their stored flag and image,
				// since its command switch has no case for positions 2 and 3.
				change("msg", 2);
				break;
			case R.id.sound:
				change("sound", 3);
				break;
			case R.id.lightScreen:
				if(helper != null && helper.isConnected()){
					change("lightScreen", 4);
				}else{
					dialog.setDialogTitle("蓝牙连接失败！").setChooseVisible(true).show();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Flips the stored flag and the image, shows the success dialog, then sends a command
		 * chosen from the old value; for example interruptionFree stored false becomes true, and
		 * imgState false sends requestSetNoDisturbing(2), while switching it off sends 0.
		 */
		public void change(String function, int position) {
			imgState = toolShaPre.getBoolean(function);
			if (imgState) {
				toolShaPre.putBoolean(function, false);
				imageView[position]
						.setImageResource(R.drawable.dark_switch_off_3x);
			} else {
				toolShaPre.putBoolean(function, true);
				imageView[position]
						.setImageResource(R.drawable.dark_switch_on_3x);
			}
			dialog.setDialogTitle("设置成功！").setChooseVisible(true).show();
			// helper is used here without a null check, so callers for positions 0, 1 and 4 test
			// the connection before calling change.
			switch (position) {
			case 0:
				if(imgState){
					helper.requestSetNoDisturbing(0);
				}else{
					helper.requestSetNoDisturbing(2);
				}
				break;
			case 1:
				if(imgState){
					// Switching heighSafe off sends 255 as the first display mode value; switching
					// it on sends all zeros.
					helper.setDisplayMode(255, 0, 0, 0, 0);
				}else{
					helper.setDisplayMode(0, 0, 0, 0, 0);
				}
				
				break;
			case 4:
				if(imgState){
					// Switching lightScreen off sends 2, switching it on sends 0.
					helper.setScreenLight(2);
				}else{
					helper.setScreenLight(0);
				}
				
				break;
			default:
				break;
			}

		}
	}
}
