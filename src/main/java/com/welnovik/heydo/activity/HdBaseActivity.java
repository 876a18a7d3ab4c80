/*
 * Base activity for the app's screens. It adds right-swipe-to-close, a shared progress dialog,
 * lifecycle flags, and helpers for version checks and MAC codes read from scanned QR codes. While
 * swipe is enabled, dispatchTouchEvent sends each touch to the GestureDetector first. onFling
 * finishes the activity on a long enough horizontal right swipe and consumes the event. The
 * progress dialog is created on first use and reused, then dismissed in onDestroy. The version and
 * scan helpers read and write values in CacheStore.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.application.HdApplication;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ImmersiveHelper;
import com.welnovik.heydo.view.ProgressDialog;

import java.util.List;

public class HdBaseActivity extends Activity implements GestureDetector.OnGestureListener{
	private static final String logTag = "HdBaseActivity";
	private HdApplication app;
	private GestureDetector gestureDetector;  // 手势检测
	/**
	 * Set in onCreate to a quarter of the display width. A right swipe must cover more than this
	 * many pixels to close the screen.
	 */
	private int swipeThreshold;               // 滑动阀值
	private int swipeSpeed = 80;              // 最小滑动速度
	/**
	 * When false, dispatchTouchEvent skips the gesture detector entirely, and touches go straight
	 * to the normal view dispatch.
	 */
	private boolean swipeEnabled = true;      // 是否启用手势滑动, 开启后右划可以关闭窗口
	private CacheStore prefs;
	private ProgressDialog progressDialog;//界面显示一个进度对话框
	public boolean isSwipeEnabled() {
		return swipeEnabled;
	}
	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}
	/**
	 * Set true in onResume and false in onPause. Subclasses read it to drop work that arrives
	 * while the screen is not in front.
	 */
	protected boolean resumed = false;
	protected boolean stopped = false;
	protected boolean destroyed = false;
	private boolean initialized = true;

	/**
	 * Checks the package list one entry at a time and stops at the first exact name match. It
	 * returns false when the list is null or has no match.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
		boolean installed = false;
		if (pInfo != null) {
			for (int i = 0; i < pInfo.size(); i++) {
				if (pInfo.get(i).packageName.equals(packageName)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}



	@Override
	protected void onDestroy() {
		// The dialog is dismissed before super.onDestroy, while the activity's window still
		// exists.
		dismissProgressDialog();
		super.onDestroy();
		destroyed = true;
	}

	protected boolean isActivityResumed() {
		return resumed;
	}

	protected boolean isActivityDestroyed() {
		return destroyed;
	}

	protected void setDestroyed(boolean destroyed) {
		this.destroyed = destroyed;
	}


	/**
	 * 设置窗口透明度, 界面切换时候可以产生渐变效果
	 * @param alpha
	 */
	public void setWindowAlpha(float alpha){//设置窗口透明度
		// Changing the returned params has no effect on its own; the alert only applies once they
		// are passed back through setAttributes. Alpha runs from 0 (transparent) to 1 (opaque).
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = alpha;
		getWindow().setAttributes(wl);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// GestureDetector.onTouchEvent returns the listener's result, so only a fling that onFling
		// reports as a swipe is consumed here.
		if(swipeEnabled){
			// 先捕捉手势, 用户希望右划返回前一界面, 如果发生滑动, 则会被捕获并处理, 不会走到下面去
			if(gestureDetector.onTouchEvent(event)){
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}



	public void updateProgress(int msgId){
		// Shows the dialog first, so a message can be set even when no dialog existed yet.
		showCancelableProgressDialog();
		if(progressDialog!=null){
			progressDialog.showMessageRes(msgId);
		}
	}



	public boolean isProgressShowing(){
		return progressDialog!=null&&progressDialog.isShowing();
	}


	/**
	 * show progressDialog
	 *
	 * @param cancelable is progressDialog cancelable when touch other place
	 */
	public void showProgressDialog(boolean cancelable){
		try{
			// Created once and reused. setCancelable(false) stops the back key from dismissing it,
			// and back presses are sent to onBackKeyPressed.
			if(progressDialog==null){
				progressDialog = new ProgressDialog(this, R.style.progress_dialog);
				progressDialog.setCancelable(false);
				progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						onProgressDialogDismissed(arg0);
					}
				});
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.w("tipCancel", "对话框事件监听");
						// A repeat count of 0 counts a held back key only once. Returning false
						// leaves the dialog's default key handling in place.
						if (keyCode == KeyEvent.KEYCODE_BACK
								&& event.getRepeatCount() == 0) { // not repeat event by long press
							Log.w("tipCancel", "返回键");
							onBackKeyPressed();
						}
						return false;
					}
				});
				progressDialog.getWindow()
						.setBackgroundDrawableResource(android.R.color.transparent);
			}

			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
			// Applied on every call, so the most recent caller decides whether an outside touch
			// dismisses the dialog.
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Empty hook, called when the back key is pressed while the progress dialog is showing.
	 */
	protected void onBackKeyPressed() {
	}

	/**
	 * 显示可取消的进度条
	 */
	public void showCancelableProgressDialog(){
		showProgressDialog(true);
	}

	/**
	 * when progressDialog is dismissed, execute this callback
	 */
	public void onProgressDialogDismissed(DialogInterface arg0){
	}
	public void dismissProgressDialog(){
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.stopAnimation();
			progressDialog.dismiss();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Example: on a display 1080 pixels wide the threshold is 1080 / 4 = 270 pixels.
		swipeThreshold = this.getWindowManager().getDefaultDisplay().getWidth() / 4;// 滑动阀值, 超过该值才视为有效滑动
		ImmersiveHelper.hideSystemBars(this);
		app = (HdApplication) getApplication();
		// This activity is the gesture listener, so the detector's fling results come from onFling
		// below.
		gestureDetector = new GestureDetector(this);
		destroyed = false;
	}

	public HdApplication getApp(){
		return this.app;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;// 因为渐变效果的存在, 该标志不是很准确
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	protected void showProgressMessage(int stringId) {
		// false means an outside touch does not dismiss this dialog.
		showProgressDialog(false);

		progressDialog.showFormattedMessage(stringId +"");
	}

	protected void setPressAlphaEffect(View v)
	{
		v.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1.0f);
				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	
		stopped = true;
	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.d(logTag, "distance=" + (e1.getX() - e2.getX()) + " velocityX=" + velocityX);

		boolean swiped = false;

		// 触摸的Y距离不能超过X距离, 否则视为无效
		if (Math.abs(e1.getX() - e2.getX()) > Math.abs((e1.getY() - e2.getY()))) {
			// 向右滑动, 且滑动阀值超过值才会触发切换
			if (e1.getX() - e2.getX() < 0 && e2.getX() - e1.getX() > swipeThreshold) {
				swiped = true;
				finish();
			}
		}

		return swiped;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {

		return false;

	}

	@Override
	public void onLongPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
			float arg3) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	/**
	 * Picks one set of stored keys from the device_type value (0, 1, or anything else). It reports
	 * an update only when neither the new nor the current version is "0", the matching download
	 * flag is set, and the new version is greater.
	 */
	public boolean isUpdateAvailable(){
		boolean flag = false;
		prefs = CacheStore.getInstance(this);
		String newVersion = prefs.getString("newHeydoSoftVersion");
		String newVersionC1 = prefs.getString("newHeydoSoftVersionC1");
		String newVersionS1S = prefs.getString("newHeydoSoftVersionS1S");
		String oldVersion = prefs.getString("heydoSoftVersion");
		Log.i("HdBaseActivity","HdBaseActivity--->newVersion"+newVersion);
		Log.i("HdBaseActivity","HdBaseActivity--->newVersion"+newVersionC1);
		Log.i("HdBaseActivity","HdBaseActivity--->oldVersion"+oldVersion);
		if(prefs.getInt("device_type")== 0){
			if(!"0".equals(newVersion)&&!"0".equals(oldVersion)&&prefs.getBoolean("lastUpdateDownLoadFin")){
				// Compares the last five characters of each version as text, so each stored
				// version must be at least five characters long. Example: "00012" against "00009"
				// is positive at the fourth character, so flag becomes true.
				if(newVersion.substring(newVersion.length()-5,newVersion.length()).compareTo(oldVersion.substring(oldVersion.length()-5,oldVersion.length()))>0){
					flag = true;
				}
			}
		}else if(prefs.getInt("device_type")== 1){
			if(!"0".equals(newVersionC1)&&!"0".equals(oldVersion)&&prefs.getBoolean("lastUpdateDownLoadFinC1")){
				if(newVersionC1.substring(newVersionC1.length()-5,newVersionC1.length()).compareTo(oldVersion.substring(oldVersion.length()-5,oldVersion.length()))>0){
					flag = true;
				}
			}
		}else{
			if(!"0".equals(newVersionS1S)&&!"0".equals(oldVersion)&&prefs.getBoolean("lastUpdateDownLoadFinS1S")){
				if(newVersionS1S.substring(newVersionS1S.length()-5,newVersionS1S.length()).compareTo(oldVersion.substring(oldVersion.length()-5,oldVersion.length()))>0){
					flag = true;
				}
			}
		}
		return flag;
	}
	/**
	 * Parses the last two characters of the stored version as an int and compares it with flag.
	 * Example: a version ending in "07" gives 7, so flag 5 returns true and flag 8 returns false.
	 * A stored "0" returns false, and non-digit endings make parseInt throw.
	 */
	public boolean isVersionAtLeast(int flag){
		boolean f2 = false;
		prefs = CacheStore.getInstance(this);
		String oldVersion = prefs.getString("heydoSoftVersion");

		if(!oldVersion.equals("0")){
			String vs= oldVersion.substring(oldVersion.length()-2,oldVersion.length());
			Log.i("version",""+ Integer.parseInt(vs));
			if( Integer.parseInt(vs)>=flag){
				f2 = true;
			}
		}

		return f2;
	}
	
	public boolean handleScanResult(String scanResult){
		boolean isResult = true;
		Log.i("HdBaseActivity","handleDecode------->if1");
		String scan = scanResult.toUpperCase();
		// A 14-character code is cut to its first 12 characters before the length check.
		if(scan.length()==14){
			Log.i("HdBaseActivity","handleDecode------->if2");
			scan = scan.substring(0, 12);
		}
		if (scan != null && (scan.length() == 12 || scan.length() == 17)) {
			Log.i("HdBaseActivity","handleDecode------->if3");
			// Example: "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF". Each insert position allows for
			// the colons already added, so the result has 17 characters like an already-formatted
			// 17-character code.
			if (scan.length() == 12) {
				StringBuilder sb = new StringBuilder(scan);
				// insert colons
				sb.insert(2, ":");
				sb.insert(5, ":");
				sb.insert(8, ":");
				sb.insert(11, ":");
				sb.insert(14, ":");

				scan = sb.toString();
			}
			Log.i("HdBaseActivity","扫描出来的二维码"+ scan);
			// checkBluetoothAddress requires upper-case hex pairs separated by colons, which is
			// why the code was upper-cased earlier.
			if(BluetoothAdapter.checkBluetoothAddress(scan)){
				Toast.makeText(HdBaseActivity.this,
						getString(R.string.scanSuccess), Toast.LENGTH_SHORT)
						.show();

					CacheStore prefs = CacheStore.getInstance(HdBaseActivity.this);
					String macAddress = prefs.getString("BleMac");
				// A stored "0" is treated as no previous module. A different address resets
				// drinkRecords_index to 0 before the new address is saved.
				if(macAddress.equals("0")){//第一次配对
					prefs.putString("BleMac", scan);
				}else{
					if(!scan.equals(macAddress)){//更换了模块
						prefs.putInt("drinkRecords_index",0);
						prefs.putString("BleMac", scan);
					}else{
						prefs.putString("BleMac", scan);
					}
				}
			}else{
				isResult = false;
				Toast.makeText(HdBaseActivity.this,
						getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
			}
		} else {// bar code scan fail
			Log.i("HdBaseActivity","handleDecode------->else");
			isResult = false;
			Toast.makeText(HdBaseActivity.this,
					getString(R.string.scanFail), Toast.LENGTH_SHORT).show();
		}
		return isResult;
	}

}
