/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, sex, and an account bind
 * through the Weixin entry activity. On create it loads the user's vcard over the XMPP connection
 * on a background executor and posts the result to handler, which fills the views. Nickname, birth
 * and sign are edited in child activities, and the vcard is reloaded when they return OK. A camera
 * or gallery image goes through a crop activity and is saved into the vcard. For device types 0
 * and 2, the image can then be scaled and streamed to the connected Bluetooth device, with
 * progress arriving through sendCallback. Binding waits for a broadcast from the entry activity,
 * then posts the returned identity to a server.
 */
package com.welnovik.heydo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import okhttp3.Call;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.welnovik.heydo.R;
import com.welnovik.heydo.application.AppConstants;
import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.message.BleErrorPacket;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.profile.XmppVcard;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.NetworkUtils;
import com.welnovik.heydo.tools.JidUtils;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.AccountManager;
import com.welnovik.heydo.tools.BitmapLoader;
import com.welnovik.heydo.tools.AppStorage;
import com.welnovik.heydo.tools.BitmapUtils;
import com.welnovik.heydo.tools.Logger;
import com.welnovik.heydo.tools.CommonUtils;
import com.welnovik.heydo.tools.XmppManager;
import com.welnovik.heydo.tools.AsyncExecutor;
import com.welnovik.heydo.tools.AvatarAnimator;
import com.welnovik.heydo.view.CircleImageView;
import com.welnovik.heydo.view.PositionedDialog;
import com.welnovik.heydo.view.ViewDialogRegister;
import com.welnovik.heydo.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改个人资料界面
 */
public class ActivityPeosonal extends HdBaseTitleActivity {

	/**
	 * Request codes for the child editor activities; they differ from the image codes 1, 2 and 16
	 * so onActivityResult can tell all six apart in one switch.
	 */
	private static final int REQUEST_NICKNAME = 3;
	private static final int REQUEST_BIRTH = 4;
	private static final int REQUEST_SIGN = 5;

	/**
	 * What-codes handled by handler alongside the shared Const codes.
	 */
	private static final int MSG_PICK_RESULT = 0x101;
	private static final int MSG_IMAGE_READY = 0x102;
	private static final int MSG_DISMISS_PROGRESS = 0x103;
	private static final int MSG_DATA_ERROR = 0x104;

	/**
	 * Shared file name: the camera writes its photo under this name in DCIM, and uploadAvatar
	 * writes the exact bytes it sends under this name in the app directory.
	 */
	public static final String TEMP_IMAGE_NAME = "heydo_img_tem.jpg";

	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CROP = 16;

	public static final String TAG = ActivityPeosonal.class.getSimpleName();

	@BindView(R.id.person_rl_head)
	RelativeLayout personRlHead;
	@BindView(R.id.person_imv_head)
	CircleImageView personImvHead;
	@BindView(R.id.person_rl_nickname)
	RelativeLayout personRlNickname;
	@BindView(R.id.person_tv_name)
	TextView personTvName;
	@BindView(R.id.person_rl_sex)
	RelativeLayout personRlSex;
	@BindView(R.id.person_tv_sex)
	TextView personTvSex;
	@BindView(R.id.person_tv_id)
	TextView personTvId;

	@BindView(R.id.btn_bind)
	Button btnBind;
	/**
	 * Created and registered in onCreate via registerBindReceiver and unregistered in onDestroy,
	 * so it lives exactly as long as the activity.
	 */
	private BindReceiver bindReceiver;
	
	
	/**
	 * Key-value cache read and written here under the keys device_type, is_bind_wechat,
	 * is_update_head, person_head_animation, sex, user1 and pass1.
	 */
	private CacheStore prefs;

	Intent intent;

	String userId;

	/**
	 * One dialog reused for every bind message; each use sets a new title before showing it.
	 */
	private ViewDialogRegister registerDialog;

	/**
	 * One action sheet and one inflated view are shared by changeSex and changeHeadImage; each
	 * opening rebinds every button's text and listener, so the sheet shows whichever menu opened
	 * it last.
	 */
	private PositionedDialog actionSheet;
	private View sheetView;
	/**
	 * Screen density; the sheet's vertical offset truncates it before multiplying, e.g. density
	 * 2.75 gives (int) 2.75 * 10 = 20.
	 */
	private float sheetOffset;
	private Uri cropUri;

	/**
	 * Vcard object reused by every background load and save; each mutation reloads it first so it
	 * saves the server's current fields plus the one change.
	 */
	XmppVcard userInfo;

	/**
	 * pic send
	 */
	BleHelper bleHelper;
	BleConnector bleConnector;
	/**
	 * isSending is true from sendFile until the last packet is acknowledged, the send fails or the
	 * user cancels; acknowledgements arriving while it is false are ignored. sendingEnabled set to
	 * false only stops the progress display while the back-key dialog asks whether to stop.
	 */
	boolean isSending = false;
	boolean sendingEnabled = true;// 判断是否强制终止发送进程
	/**
	 * Percentage of packets acknowledged so far, shown again when the user chooses to keep
	 * sending.
	 */
	int sendPercent = 0;
	/**
	 * Number of chunks the payload is split into; the packet whose zero-based index is packetCount
	 * - 1 ends the transfer.
	 */
	int packetCount = 0;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper;
	 * background runnables post here so that views are touched only on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// Background loads can finish after the activity is gone; their messages are dropped
			// rather than touching dead views.
			if (isActivityDestroyed()) {
				return;
			}
			switch (msg.what) {
			case MSG_PICK_RESULT:
				// 选择相册或者相机发送消息
				handleMediaResult((Intent) msg.obj, msg.arg1);
				break;
			case MSG_IMAGE_READY:
				// 开始设置图片发送
				isSending = false;
				dismissProgressDialog();
				// 只有设备类型0和2才可用
				if (prefs.getInt("device_type") == 0
						|| prefs.getInt("device_type") == 2) {
					final Bitmap bitmap = (Bitmap) msg.obj;
					new ViewDialogRegister(ActivityPeosonal.this,
							R.style.MyDialog)
							.setDialogTitle(
									getString(R.string.str_tip_sendimg))
							.setChooseVisible(true)
							.setCertainText(getString(R.string.str_need))
							.setCertainListener(
									new ViewDialogRegister.ClickListener() {
										@Override
										public void onClick(ViewDialogRegister dialog) {
											// The static connection flag is read when the user
											// confirms, not when the dialog is built, so a
											// disconnect in between is caught.
											if (MainActivity.blueConnected) {
												uploadAvatar(bitmap);
											} else {
												Toast.makeText(
														ActivityPeosonal.this,
														R.string.str_error_bluetooth_notconnect,
														Toast.LENGTH_SHORT)
														.show();
											}
										}
									})
							.setCancelVisible(true)
							.setCancelText(getString(R.string.str_notneed))
							.show();
				}
				break;
			case MSG_DISMISS_PROGRESS:
				dismissProgressDialog();
				break;
			case MSG_DATA_ERROR:
				Toast.makeText(ActivityPeosonal.this, R.string.str_error_data,
						Toast.LENGTH_SHORT).show();
				break;
			case Const.MSG_UPDATE_INFO_FAIL:
				Toast.makeText(ActivityPeosonal.this,
						R.string.str_info_update_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			case Const.MSG_UPDATE_INFO_FIN:
				Toast.makeText(ActivityPeosonal.this,
						R.string.str_info_update_fin, Toast.LENGTH_SHORT)
						.show();
				break;
			// Posted by saveUserInfo and updateSex with the loaded vcard in obj.
			case Const.MSG_LOAG_USEREXTERNAL_FIN:
				Logger.getInstance().info(
						TAG + " 加载用户信息完成--->"
								+ ((XmppVcard) msg.obj).getNickname());
				showUserInfo((XmppVcard) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 弹出失败提示框
	 */
	private void showSendFailDialog() {
		// Confirming closes the whole activity; cancelling just dismisses the dialog.
		new ViewDialogRegister(this, R.style.MyDialog)
				.setDialogTitle(getString(R.string.str_sendimg_fail))
				.setChooseVisible(true)
				.setCertainListener(new ViewDialogRegister.ClickListener() {
					@Override
					public void onClick(ViewDialogRegister dialog) {
						finish();
					}
				}).setCancelVisible(true).show();
	}

	/**
	 * BLE callback
	 */
	BleCallback sendCallback = new BleCallback() {
		@Override
		protected void answerSendFile(BleProtocol.SendFileAnswer obj) {
			super.answerSendFile(obj);
			// Replies also count only while a send is active, which covers the case where the user
			// cancelled from the back-key dialog.
			if (isActivityDestroyed() || !isSending) {
				return;
			}
			Log.d(TAG, "answerSendFile--obj.packageNum=" + obj.packageNum + "发送文件进度-"
					+ obj.toString());
			// Replies with any other index are not handled here.
			if (obj.index == 50) {
				// 发送图片数据给蓝牙设备
				int packetIndex = obj.packageNum;
				// Indexes are zero-based, so with packetCount 8 the reply for packet 7 finishes
				// the send, clears the flags and clears is_update_head.
				if (packetIndex == packetCount - 1) {
					headUploading = false;
					isSending = false;
					dismissProgressDialog();
					Toast.makeText(ActivityPeosonal.this,
							R.string.str_sendimg_success, Toast.LENGTH_SHORT)
							.show();
					prefs.putBoolean("is_update_head", false);
					// Device type 2 gets one more command after the last packet.
					if (prefs.getInt("device_type") == 2) {
						bleHelper.sendCommand(12);
					}
				} else {
					// Example: packet 3 of 8 gives 3 / 8 * 100 = 37.5, truncated to 37. The final
					// packet is handled above, so this never shows 100.
					sendPercent = (int) (packetIndex * 1.0f / packetCount * 100);
					if (sendingEnabled) {
						headUploading = true;
						showProgressMessage(sendPercent);
					}
				}
			}
		}

		@Override
		protected void answerSendFail(BleErrorPacket obj) {
			super.answerSendFail(obj);
			if (isActivityDestroyed()) {
				return;
			}
			if (obj.index == 50) {
				// 发送图片命令失败
				isSending = false;
				dismissProgressDialog();
				Log.d(TAG, "answerSendFail--发送命令失败-" + obj.toString());
				showSendFailDialog();
			}
		}
	};

	/**
	 * True while transfer progress is on screen; set on connect and on each progress step, cleared
	 * on completion and on back press.
	 */
	boolean headUploading = false;

	@Override
	public void onProgressDialogDismissed(DialogInterface dialog) {

	}

	/**
	 * 将头像发送到蓝牙设备
	 */
	protected void uploadAvatar(Bitmap bitmap) {
		// A null bitmap (for example when nothing is cached for the "current" option) only shows a
		// prompt and sends nothing.
		if (null == bitmap) {
			new ViewDialogRegister(this, R.style.MyDialog)
					.setDialogTitle(getString(R.string.new_person_null))
					.setChooseVisible(true).show();
			return;
		}

		Matrix matrix = new Matrix();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = 0;
		float scaleHeight = 0;
		// Width and height are scaled separately, so the output is square whatever the input's
		// shape, e.g. 150x100 becomes 128x128 with factors 0.853 and 1.28.
		if (prefs.getInt("device_type") == 0) {
			// 设备类型为0时缩放为128*128
			scaleWidth = (float) 128 / width;
			scaleHeight = (float) 128 / height;
		} else {
			// 其他设备缩放为110*110
			scaleWidth = (float) 110 / width;
			scaleHeight = (float) 110 / height;
		}
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
		// RGB_565 uses 2 bytes per pixel, so a 128x128 image fills exactly 32 * 1024 = 32768
		// bytes, the buffer size used below for device type 0.
		final Bitmap scaled = bit.copy(Bitmap.Config.RGB_565, true);
		bleConnector = new BleConnector();
		// The connection is asynchronous; everything after this runs in onConnected, and replies
		// go to sendCallback.
		bleConnector.connect(this, sendCallback,
				new BleConnector.ConnectListener() {
					@Override
					public void onConnected() {
						bleHelper = bleConnector.getBleHelper();
						if (bleHelper.isConnected()) {
							headUploading = true;
							showProgressMessage(0);
							byte[] received = null;
							// Device type 0 receives raw 16-bit pixels; every other type receives
							// JPEG bytes.
							if (prefs.getInt("device_type") == 0) {
								ByteBuffer buffer = ByteBuffer
										.allocate(32 * 1024);
								scaled.copyPixelsToBuffer(buffer);
								received = buffer.array();
								// 交换每两个相邻字节的顺序
								byte temp;
								// Swaps each byte pair, reversing the byte order of every 16-bit
								// pixel written by copyPixelsToBuffer.
								for (int i = 0; i < 32 * 1024; i += 2) {
									temp = received[i];
									received[i] = received[i + 1];
									received[i + 1] = temp;
								}
								// The final byte is overwritten with 0, as the JPEG branch below
								// also does.
								received[32 * 1024 - 1] = 0;

								// Ceiling division: a length that divides evenly gives length /
								// chunk packets; otherwise one extra packet carries the remainder.
								packetCount = received.length
										% AppConstants.bufferLarge == 0 ? received.length
										/ AppConstants.bufferLarge
										: received.length
												/ AppConstants.bufferLarge + 1;

							} else {
								ByteArrayOutputStream bytes = new ByteArrayOutputStream();
								scaled.compress(Bitmap.CompressFormat.JPEG, 95,
										bytes);
								received = bytes.toByteArray(); // 其他设备发送JPEG数据
								received[received.length - 1] = 0;
								if (bytes != null) {

									try {
										bytes.close();
									} catch (Exception e) {
									}
								}

								packetCount = received.length
										% AppConstants.bufferMedium == 0 ? received.length
										/ AppConstants.bufferMedium
										: received.length
												/ AppConstants.bufferMedium + 1;

								// Marked only for the JPEG branch and cleared when the last packet
								// is acknowledged.
								prefs.putBoolean("is_update_head", true);
							}
							// The payload is written to a fresh file; a write error is only
							// logged, and the send still goes ahead.
							File photo = new File(AppStorage.getAppDir(),
									TEMP_IMAGE_NAME);
							if (photo.exists()) {
								photo.delete();
							}
							try {
								photo.createNewFile();
								FileOutputStream fos = new FileOutputStream(
										photo);
								try {
									fos.write(received);
									fos.flush();
								} finally {
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							// Both flags are set before sendFile so the first acknowledgement is
							// not dropped by the isSending check.
							sendingEnabled = true;
							Log.i(TAG, "isSendingPic------------------"
									+ received.length);
							isSending = true;
							bleHelper.sendFile(
									393216, received,
									prefs.getInt("device_type"));
						} else {
							Toast.makeText(
									ActivityPeosonal.this,
									R.string.str_error_bluetooth_notconnect,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout, view binding and title are all in place before the base class's onCreate runs.
		setContentView(R.layout.dark_act_personal);
		ButterKnife.bind(this);
		title = getString(R.string.new_friend_message_to);
		super.onCreate(savedInstanceState);

		// prefs must exist before refreshBindState and setBindClick read it.
		prefs = CacheStore.getInstance(this);
		registerDialog = new ViewDialogRegister(ActivityPeosonal.this,
				R.style.MyDialog);
		sheetOffset = CommonUtils.getDensity(this);
		userId = AccountManager.getInstance(this).getJid();

		refreshBindState();
		setBindClick();
		registerBindReceiver();

		initClickListeners();

		// userInfo has to exist before saveUserInfo, whose background runnable fills it.
		userInfo = new XmppVcard(this);

		// Despite its name, this loads the vcard; the result reaches showUserInfo through handler.
		saveUserInfo(userId);
	}

	/**
	 * Shows the account id without its server part. The bind button appears only when the package
	 * checked here is installed; is_bind_wechat 0 means not bound and gets the normal background,
	 * any other value gets the grey one.
	 */
	private void refreshBindState() {
		personTvId.setText(JidUtils.removeServerPart(userId));
		if (isPackageInstalled(this, "com.tencent.mm")) {
			btnBind.setVisibility(View.VISIBLE);
			if (prefs.getInt("is_bind_wechat") == 0) {
				btnBind.setBackgroundResource(R.drawable.aa_btn_back_normal);
			} else {
				btnBind.setBackgroundResource(R.drawable.aa_btn_back_normal_grary);
			}
		} else {
			btnBind.setVisibility(View.GONE);
		}
	}

	private void setBindClick() {
		btnBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Unbound (0) starts authorization; once handleBindResult has stored 1, a click
				// only shows the already-bound message.
				if (prefs.getInt("is_bind_wechat") == 0) {
					startWeixinBind();
				} else {
					registerDialog
							.setDialogTitle(getString(R.string.weixin_bind_yes))
							.setChooseVisible(true)
							.show();
				}
			}
		});
	}

	private void initClickListeners() {
		setPressAlphaEffect(personRlHead);
		setPressAlphaEffect(personRlNickname);
		setPressAlphaEffect(personRlSex);
		setPressAlphaEffect(btnBind);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(bindReceiver);
		if (null != bleConnector) {
			bleConnector.unbind(this);
			bleHelper = null;
		}
		// Resets the flag so the avatar animation plays again the next time this screen opens.
		prefs.putBoolean("person_head_animation", false);
	}

	protected void showUserInfo(XmppVcard data) {
		BitmapLoader.getInstance().displayImageWithTask(data.getJid(),
				personImvHead);
		// The flag limits the avatar animation to the first load; later reloads after edits skip
		// it.
		if (!prefs.getBoolean("person_head_animation")) {
			new AvatarAnimator().animate(personImvHead);
			prefs.putBoolean("person_head_animation", true);
		}

		// With no nickname in the vcard, the account id without its server part is shown instead.
		String nickname = data.getNickname() == null ? JidUtils
				.removeServerPart(data.getJid()) : data.getNickname();
		personTvName.setText(nickname);
		String has_none_tip = getString(R.string.has_none_tip);
		String male = getString(R.string.male);
		String female = getString(R.string.female);
		// "f" shows female, any other non-null value shows male, and null shows has_none_tip.
		personTvSex.setText(data.getSex() != null ? data.getSex().equals("f") ? female
				: male : has_none_tip);
	}

	/**
	 * Runs off the UI thread; success posts the loaded vcard for showUserInfo, and any exception
	 * posts MSG_DATA_ERROR instead.
	 */
	private void saveUserInfo(final String account) {
		AsyncExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					userInfo.loadProfile(XmppManager.getInstance().getConnection(), account);
				} catch (Exception e1) {
					e1.printStackTrace();
					handler.obtainMessage(MSG_DATA_ERROR).sendToTarget();
					return;
				}
				handler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN, userInfo)
						.sendToTarget();
			}
		});
	}

	private boolean isSheetShowing() {
		return null != actionSheet && actionSheet.isShowing();
	}

	/**
	 * Toggles the shared sheet: a call while it is showing only dismisses it. Otherwise the
	 * sheet's buttons are relabelled as female and male, and the "current" entry is hidden.
	 */
	public void changeSex(final View button) {
		if (!isSheetShowing()) {
			if (sheetView == null) {
				sheetView = LayoutInflater.from(this).inflate(
						R.layout.avatar_choose_dialog, null);
			}
			TextView btnTakePicture = (TextView) sheetView
					.findViewById(R.id.btn_take_photo);
			btnTakePicture.setText(R.string.female);
			btnTakePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
					// The vcard stores the code "f" or "m", while the cache stores the localized
					// label.
					updateSex("f");
					prefs.putString("sex", getString(R.string.female));
				}
			});

			TextView btnTakeGallery = (TextView) sheetView
					.findViewById(R.id.btn_gallery);
			btnTakeGallery.setText(R.string.male);
			btnTakeGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
					updateSex("m");
					prefs.putString("sex", getString(R.string.male));
				}
			});
			sheetView.findViewById(R.id.view_current).setVisibility(View.GONE);
			TextView btnCurrent = (TextView) sheetView
					.findViewById(R.id.btn_current);
			btnCurrent.setVisibility(View.GONE);

			TextView btnCancel = (TextView) sheetView
					.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
				}
			});
			// The dialog is built once and reused; later calls only swap in the content view and
			// show it again.
			if (null == actionSheet) {
				actionSheet = new PositionedDialog(this, R.style.ActionSheet);
				actionSheet.getWindow().setWindowAnimations(
						R.style.ActionSheetAnimation);
				actionSheet.setCanceledOnTouchOutside(true);
			}
			actionSheet.setAnimations(android.R.style.Animation_InputMethod);
			actionSheet.setContentView(sheetView);
			actionSheet.showAt(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ((int) sheetOffset) * 10, -1,
					-2);
		} else {
			actionSheet.dismiss();
		}
	}

	/**
	 * Passes the nickname now on screen to the editor; a RESULT_OK return reloads the vcard.
	 */
	public void changeNickName(View button) {
		intent = new Intent(this, ActivityNickName.class);
		intent.putExtra("oldString", personTvName.getText().toString());
		startActivityForResult(intent, REQUEST_NICKNAME);
	}

	public void changeSign(View button) {
		intent = new Intent(this, ActivitySummary.class);
		startActivityForResult(intent, REQUEST_SIGN);
	}

	public void changeBirth(View button) {
		intent = new Intent(this, ActivityBirth.class);
		startActivityForResult(intent, REQUEST_BIRTH);
	}

	/**
	 * 更改头像
	 */
	public void changeHeadImage(final View button) {
		// Same toggle and shared sheet as changeSex, relabelled for camera, gallery and, on
		// supported devices, resending the current avatar.
		if (!isSheetShowing()) {
			if (sheetView == null) {
				sheetView = LayoutInflater.from(this).inflate(
						R.layout.avatar_choose_dialog, null);
			}
			TextView btnTakePicture = (TextView) sheetView
					.findViewById(R.id.btn_take_photo);
			btnTakePicture.setText(R.string.str_take_photo);
			btnTakePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes a full-size image to DCIM under TEMP_IMAGE_NAME, the same
					// path the REQUEST_CAMERA branch of onActivityResult reads back.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(file, TEMP_IMAGE_NAME)));
						startActivityForResult(intent, REQUEST_CAMERA);
					} else {
						Toast.makeText(ActivityPeosonal.this, R.string.str_error_sdcard_notfound,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			TextView btnTakeGallery = (TextView) sheetView
					.findViewById(R.id.btn_gallery);
			btnTakeGallery.setText(R.string.str_pick_local_photo);
			btnTakeGallery.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
					Intent intent = new Intent();
					intent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					intent.setAction(Intent.ACTION_PICK);
					startActivityForResult(intent, REQUEST_PICK_IMAGE);
				}
			});
			final View spiter = sheetView.findViewById(R.id.view_current);
			final TextView btnCurrent = (TextView) sheetView
					.findViewById(R.id.btn_current);
			// The "current" entry appears only for device types 0 and 2, the same types handler
			// offers sending for; it sends the cached avatar without picking a new image.
			if (prefs.getInt("device_type") == 0
					|| prefs.getInt("device_type") == 2) {
				spiter.setVisibility(View.VISIBLE);
				btnCurrent.setVisibility(View.VISIBLE);
				btnCurrent.setText(R.string.str_sys_current);
				btnCurrent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bitmap currentBitmap = BitmapLoader.getBitmap(AccountManager.getInstance(ActivityPeosonal.this).getJid());
						if (MainActivity.blueConnected) {
							uploadAvatar(currentBitmap);
						} else {
							Toast.makeText(ActivityPeosonal.this,
									R.string.str_error_bluetooth_notconnect,
									Toast.LENGTH_SHORT).show();
						}
						actionSheet.dismiss();
					}
				});
			} else {
				spiter.setVisibility(View.GONE);
				btnCurrent.setVisibility(View.GONE);
			}
			TextView btnCancel = (TextView) sheetView
					.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionSheet.dismiss();
				}
			});
			if (null == actionSheet) {
				actionSheet = new PositionedDialog(this, R.style.ActionSheet);
				actionSheet.getWindow().setWindowAnimations(
						R.style.ActionSheetAnimation);
				actionSheet.setCanceledOnTouchOutside(true);
			}
			actionSheet.setAnimations(android.R.style.Animation_InputMethod);
			actionSheet.setContentView(sheetView);
			actionSheet.showAt(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ((int) sheetOffset) * 10, -1,
					-2);
		} else {
			actionSheet.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, including a cancelled crop, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case REQUEST_CAMERA:
				// The photo file is rotated to match its stored orientation before cropping; if
				// the rotation fails, the flow stops with a log line.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					final File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					File tempFile = new File(file, TEMP_IMAGE_NAME);
					if (correctOrientation(tempFile.getAbsolutePath()))
						cropImage(Uri.fromFile(tempFile));
					else
						Log.d(TAG, "纠正图片方向出错");
				} else {
					Toast.makeText(ActivityPeosonal.this,
							R.string.str_error_sdcard_notfound,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// 从相册中获取
			case REQUEST_PICK_IMAGE:
				// A gallery pick goes straight to cropping by URI.
				cropImage(data.getData());
				break;
			case REQUEST_NICKNAME:
			case REQUEST_BIRTH:
			case REQUEST_SIGN:
				Logger.getInstance().info(
						TAG + "onActivityResult----" + "-->");
				// Every child editor saves its own change, so this only reloads the vcard to show
				// it.
				saveUserInfo(userId);
				break;
			// The crop output is read from cropUri, the file cropImage asked for; the returned
			// intent is only checked for null. An undecodable file gives a null bitmap, which
			// uploadHeadImage turns into just dismissing progress.
			case REQUEST_CROP: {
				if (data != null) {
					InputStream in = null;
					try {
						in = getContentResolver().openInputStream(cropUri);
						uploadHeadImage(BitmapFactory.decodeStream(in));

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
					}
				} else {
					Log.i(TAG, "intent == null ---------->");
					Toast.makeText(ActivityPeosonal.this,
							getString(R.string.str_err_sendfail),
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * 处理打开相机或者从相册返回的信息
	 */
	private void handleMediaResult(Intent message, int what) {
		// arg1 carries the request code. Gallery URIs with the content scheme are resolved to a
		// file path through the "_data" column; any other URI is used as a string with a leading
		// "file:" removed.
		if (what == REQUEST_PICK_IMAGE) {
			Uri uri = message.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				String path = "";
				if ("content".equalsIgnoreCase(uri.getScheme())) {
					String[] projection = { "_data" };
					Cursor cursor = null;

					cursor = cr.query(uri, projection, null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							int columnIndex = cursor
									.getColumnIndex(projection[0]);
							path = cursor.getString(columnIndex);
						}
						cursor.close();
					}
				} else {
					path = uri.toString();
				}
				// An empty path (no matching row) or a missing file ends here without any message.
				if (0 != path.length()) {
					if (path.startsWith("file:")) {
						path = path.replaceFirst("file:", "");
					}
					File file = new File(path);
					if (file.exists()) {
						uploadHeadImage(BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(),
								128, 128));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (what == REQUEST_CAMERA) {
			Bitmap bitmap = null;
			Bundle bundle = message.getExtras();
			bitmap = (Bitmap) bundle.get("data");
			bitmap = BitmapUtils.scaleBitmap(bitmap, 128, 128);
			uploadHeadImage(bitmap);
		}
	}

	/**
	 * Returns true when no rotation is needed or the rotation succeeded.
	 */
	private boolean correctOrientation(String path) {
		boolean _result = true;
		int degree = CommonUtils.readPictureDegree(path);
		if (degree != 0) {
			_result = CommonUtils.rotatePicture(degree, path);
		}
		return _result;
	}

	/**
	 * Asks the crop activity for a 1:1 crop at 150x150, saved as JPEG to userhead.jpg at the root
	 * of external storage. cropUri is kept so the REQUEST_CROP branch can read the file back.
	 */
	private void cropImage(Uri uri) {
		Logger.getInstance().debugMessage("cropImage---uri=" + uri);
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		cropUri = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath()
				+ "/userhead" + ".jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Reloads the vcard, sets the sex and saves it, then posts both the finished toast and the
	 * reload message so the label refreshes. Any exception posts only the failure toast.
	 */
	private void updateSex(final String sex) {
		AsyncExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					userInfo.loadProfile(XmppManager.getInstance().getConnection(), AccountManager.getInstance(ActivityPeosonal.this).getJid());
					userInfo.setSex(sex);
					userInfo.saveVcard(XmppManager.getInstance().getConnection());
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FIN, userInfo)
							.sendToTarget();
					handler.obtainMessage(Const.MSG_LOAG_USEREXTERNAL_FIN, userInfo)
							.sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(Const.MSG_UPDATE_INFO_FAIL)
							.sendToTarget();
				}
			}
		});
	}

	/**
	 * The new image is shown and progress started before the save. In the background the vcard is
	 * reloaded, given the image as JPEG at quality 100, cached in BitmapLoader and saved. Success
	 * posts MSG_IMAGE_READY, which ends progress; failure posts a toast and a separate dismiss
	 * message.
	 */
	private void uploadHeadImage(final Bitmap bitmap) {
		showProgressDialog(false);
		if (bitmap != null) {
			personImvHead.setImageBitmap(bitmap);
			Logger.getInstance().infoFormat(
					"image w : %d, h : %d", bitmap.getWidth(),
					bitmap.getHeight());

			AsyncExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						userInfo.loadProfile(XmppManager.getInstance().getConnection(), AccountManager.getInstance(ActivityPeosonal.this).getJid());
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								stream);
						userInfo.setAvatar(stream.toByteArray());
						BitmapLoader.putBitmap(userInfo.getJid(), bitmap);
						userInfo.saveVcard(XmppManager.getInstance().getConnection());
						handler.obtainMessage(MSG_IMAGE_READY, bitmap)
								.sendToTarget();
					} catch (Exception e) {
						handler.obtainMessage(Const.MSG_UPDATE_INFO_FAIL)
								.sendToTarget();
						handler.obtainMessage(MSG_DISMISS_PROGRESS)
								.sendToTarget();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception e) {
							}
						}
					}
				}
			});
		} else {
			// A null bitmap still needs the progress dialog just opened to be closed.
			dismissProgressDialog();
		}
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onBackKeyPressed() {
		// Progress is hidden at once; during a send, sendingEnabled pauses progress updates until
		// the user chooses in the dialog below.
		dismissProgressDialog();
		headUploading = false;
		if (isSending) {
			sendingEnabled = false;
			new ViewDialogRegister(ActivityPeosonal.this, R.style.MyDialog)
					.setDialogTitle(getString(R.string.str_stop_send_tip))
					.setChooseVisible(true)
					.setCertainListener(new ViewDialogRegister.ClickListener() {
						@Override
						public void onClick(ViewDialogRegister dialog) {
							if (bleHelper != null) {
								// Confirming cancels the transfer on the device helper, and the
								// cleared isSending makes later replies ignored.
								bleHelper.cancelFileSend();
							}
							isSending = false;
							sendingEnabled = false;
						}
					}).setCancelVisible(true)
					.setCancelListener(new ViewDialogRegister.ClickListener() {
						@Override
						public void onClick(ViewDialogRegister dialog) {
							// 继续发送
							isSending = true;
							sendingEnabled = true;
							headUploading = true;
							showProgressMessage(sendPercent);
						}
					}).show();
		}
	}

	// ----------------------------微信 专有分割线-------------------------------------

	private void startWeixinBind() {
		// Without a network only an error dialog appears. Otherwise the authorization activity
		// opens with an extra naming this caller, and its outcome comes back through BindReceiver.
		if (NetworkUtils.isNetworkAvailable(this)) {
			showCancelableProgressDialog();
			// 跳转到微信授权
			Intent in = new Intent(ActivityPeosonal.this, WXEntryActivity.class);
			in.putExtra("activity", "ActivityPersonal");
			startActivity(in);
			return;
		}

		registerDialog
				.setDialogTitle(getString(R.string.str_error_nonetwork))
				.setChooseVisible(true).show();
	}

	private void onPlaceholderClick(View view) {
	}

	/**
	 * Listens for the success and cancel-or-fail actions. From API 33 the receiver is registered
	 * as not exported, so broadcasts from other apps are not delivered to it.
	 */
	private void registerBindReceiver() {
		bindReceiver = new BindReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("weixin:bind:success");
		filter.addAction("weixin:user:cancle:fail");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(bindReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(bindReceiver, filter);
		}
	}

	private class BindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive1");
			// 接收到广播消息后相应的处理
			if (intent.getAction()
					.equals("weixin:bind:success")) {
				Log.i(TAG, "WXEntryActivity--MsgReceivedBroadcast--onReceive");
				// Stored credentials from the cache go with the identity fields carried by the
				// broadcast extras.
				String username = prefs.getString("user1");
				String password = prefs.getString("pass1");
				String nickname = intent.getStringExtra("nickName");
				String city = intent.getStringExtra("city");
				String headimgurl = intent.getStringExtra("imageUrl");
				String openid = intent.getStringExtra("openid");
				String unionid = intent.getStringExtra("unionid");
				bindWeixinAccount(username, password, openid, unionid, nickname,
						city, headimgurl);
			} else {
				dismissProgressDialog();
				registerDialog
						.setDialogTitle(getString(R.string.weixin_shouquan))
						.setChooseVisible(true).show();
			}
		}
	}

	private void bindWeixinAccount(String username, String password,
			String openid, String unionid, String nickname, String city,
			String headimgurl) {
		// Posts a form with the bind action and all fields. A transport error cancels the call and
		// shows the bind-failed dialog, and a response body goes to handleBindResult.
		OkHttpUtils.post().url("http://www.app-server.example/api2.php")
				.addParams("act", "act_bind").addParams("username", username)
				.addParams("password", password).addParams("openid", openid)
				.addParams("unionid", unionid).addParams("nickname", nickname)
				.addParams("city", city).addParams("headimgurl", headimgurl).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call httpCall, Exception e, int jobId) {
						httpCall.cancel();
						dismissProgressDialog();
						registerDialog
								.setDialogTitle(getString(R.string.weixin_bind_fail))
								.setChooseVisible(true).show();
					}

					@Override
					public void onResponse(String jsonObj, int jobId) {
						handleBindResult(jsonObj);
					}
				});
	}

	/**
	 * The response must have result, info and msg keys; a missing key or invalid JSON throws
	 * JSONException and shows bind-failed. On success, 1 is stored under is_bind_wechat and the
	 * button turns grey. An info value of "已经绑定" shows the already-bound title followed by the
	 * server's msg.
	 */
	private void handleBindResult(String response) {
		try {
			JSONObject obj = new JSONObject(response);
			String res = obj.getString("result");
			String info = obj.getString("info");
			String msg = obj.getString("msg");
			if (res.equals("success")) {
				prefs.putInt("is_bind_wechat", 1); // 1 代表已经绑定了微信账号
				btnBind.setBackgroundResource(R.drawable.aa_btn_back_normal_grary);
				dismissProgressDialog();
				registerDialog
						.setDialogTitle(getString(R.string.weixin_bind_success))
						.setChooseVisible(true).show();
			} else {
				if ("已经绑定".equals(info)) {
					dismissProgressDialog();
					registerDialog
							.setDialogTitle(
									getString(R.string.weixin_bind_already)
											+ msg).setChooseVisible(true)
							.show();
				} else {
					dismissProgressDialog();
					registerDialog
							.setDialogTitle(getString(R.string.weixin_bind_fail))
							.setChooseVisible(true).show();
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			dismissProgressDialog();
			registerDialog
					.setDialogTitle(getString(R.string.weixin_bind_fail))
					.setChooseVisible(true).show();
		}
	}

}
