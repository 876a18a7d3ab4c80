/*
 * Loads a list of dial images from a server into a grid and, on a tap, downloads the chosen image
 * and uploads it to the connected Bluetooth device as that device's dial. The upload is a chain of
 * callbacks in sendCallback. sendBitmapToDevice prepares the file and calls prepareFileTransfer. A
 * successful onJpgHeadReply sends the bytes, and answerSendFile tracks packets until the last one,
 * then requests requestShowJpgHead. A successful answerShowJpgHead then requests requestSetDial,
 * and onSetDialReply shows the success dialog. The steps share the fields packetCount,
 * randomAddress, fileBytes, selectedPointIndex and sending, plus the "last_biao_pan_address"
 * preference that each step reads back.
 */
package com.welnovik.heydo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.welnovik.heydo.R;
import com.welnovik.heydo.adapter.ImageGridAdapter;
import com.welnovik.heydo.data.DrinkRecord;
import com.welnovik.heydo.application.AppConstants;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.bluetooth.message.BleMessage;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.ServerRouter;
import com.welnovik.heydo.view.ViewDialogRegister;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBiaoPan extends HdBaseTitleActivity {

	private final static String TAG = "ActivityBiaoPan";

	@BindView(R.id.gridview) GridView gridview;

	/**
	 * Each record reuses DrinkRecord fields: date holds the image1 URL, time holds the image2 URL
	 * that is downloaded and sent, and amount holds the pointIndex later passed to requestSetDial.
	 */
	private ArrayList<DrinkRecord> dialItems;
	private int selectedPointIndex;
	private Bitmap downloadedBitmap;
	private BleHelper bleHelper;
	private ViewDialogRegister registerDialog;
	private CacheStore prefs;

	private BleConnector bleManager;
	int sendProgress;
	int randomAddress;
	byte[] fileBytes;
	/**
	 * sending gates both answerSendFile and the download callback; showProgress only controls
	 * whether progress is drawn while sending.
	 */
	boolean sending = false;
	boolean showProgress = true;

	//文件的分包数量
	int packetCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_biao_pan);
		ButterKnife.bind(this);
		title = getString(R.string.biaopan_title);
		super.onCreate(savedInstanceState);
		prefs = CacheStore.getInstance(this);
		registerDialog = new ViewDialogRegister(this,R.style.MyDialog);
		setupItemClick();
		loadDialList();
		// bleManager is non-null after this block, which onDestroy relies on; bleHelper stays null
		// until onConnected fires, and grid taps are ignored until then.
		if (bleManager == null) {
			bleManager = new BleConnector();
		}
		if(MainActivity.blueConnected){
			bleManager = new BleConnector();
			bleManager.connect(this, sendCallback, new BleConnector.ConnectListener() {
				@Override
				public void onConnected() {
					bleHelper = bleManager.getBleHelper();
				}
			});
		}
	}

	private BleCallback sendCallback = new BleCallback() {

		@Override
		protected void answerSendFile(BleProtocol.SendFileAnswer answer) {
			super.answerSendFile(answer);
			//当前是否已经停止
			if (isActivityDestroyed() || !sending) return;
			Log.d(TAG, "answerSendFile--obj.packageNum="+answer.packageNum+"发送文件进度-"+answer.toString());

			// Only answers with index 50 are acted on; packageNum counts from zero, so
			// packetCount-1 is the final packet and its progress is never drawn.
			if (answer.index == 50) {

				if(answer.packageNum == packetCount-1){
					transferring = false;
					sending = false;
					Log.i(TAG, "-------------->requestShowJpgHead ="+prefs.getInt("last_biao_pan_address"));
					// The address read here is the slot stored by sendBitmapToDevice for this
					// transfer, so it equals randomAddress.
					bleHelper.requestShowJpgHead(prefs.getInt("last_biao_pan_address"));

				}else{
					transferring = true;
					// Example: packageNum 10 with packetCount 40 gives 10/40*100 = 25.
					sendProgress = (int) (((float)(answer.packageNum)*1.0f / packetCount)*100f);
					if (showProgress) {
						showProgressMessage(sendProgress);
					}
				}
			}
		}
		/**
		 * 设置图片文件信息返回
         */
		@Override
		protected void answerShowJpgHead(BleMessage reply) {
			super.answerShowJpgHead(reply);
			Log.i(TAG, "answerShowJpgHead---------->发送文件进度-" + reply.toString());
			// A zero status byte continues the chain; any other value ends it here without further
			// requests.
			if(reply.data[0] ==0){
				bleHelper.requestSetDial(selectedPointIndex,prefs.getInt("last_biao_pan_address"));
			}
		}

		@Override
		protected void onSetDialReply(BleMessage reply) {
			super.onSetDialReply(reply);
			if(reply.data[0] == 0x00){
				dismissProgressDialog();
				registerDialog.setDialogTitle(getString(R.string.setSuccess)).setChooseVisible(true).show();
			}
		}



		@Override
		protected void onJpgHeadReply(BleMessage reply) {
			super.onJpgHeadReply(reply);
			if (reply.data[0] == 0) {
				// The slot, 0 to 6, times 32768 gives the start address, so slot 3 starts at
				// 98304.
				bleHelper.sendFile(randomAddress * 32768, fileBytes, prefs.getInt("device_type"));
			}
		}

	};

	private void setupGrid() {
		// Built only after a successful list response, so the grid stays empty if the request
		// fails.
		ImageGridAdapter adapter = new ImageGridAdapter(this, dialItems);

		gridview.setAdapter(adapter);
	}

	private void setupItemClick() {
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				Log.i(TAG, "click position = " + position);
				// Taps do nothing until a connected helper exists.
				if (bleHelper == null || !bleHelper.isConnected()) return;
				Log.i(TAG, "noPointImg = " + dialItems.get(position).time);
				downloadBitmap(dialItems.get(position).time);
				// Assigned after the download thread starts but before its result is handled,
				// because that result is posted to this same UI thread and can only run after this
				// handler returns.
				selectedPointIndex = dialItems.get(position).amount;
			}
		});
	}

	private void downloadBitmap(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					// Runs off the UI thread; any failure in routing, connecting or decoding is
					// printed and the tap has no further effect.
					URL imgUrl = new URL(ServerRouter.route(url));
					HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
					conn.setDoInput(true);
					conn.connect();
					is = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					ActivityBiaoPan.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A bitmap that arrives while a transfer is running is dropped rather
							// than replacing it.
							if (sending) return;
							downloadedBitmap = bitmap;
							sendBitmapToDevice(downloadedBitmap);
						}
					});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				finally {
					if (is != null) {
						try {
							is.close();
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	private void loadDialList() {
		dialItems = new ArrayList<>();
		OkHttpUtils.post()
				.url("http://www.vendor.example/api2.php")
				.addParams("act", "act_clockdial")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onResponse(String r, int id) {
						try {
							// Cleared first so a repeated response does not duplicate items; a
							// result other than success leaves the grid unset.
							dialItems.clear();
							JSONObject obj = new JSONObject(r);
							String result = obj.getString("result");
							if (result.equals("success")) {
								String url1;
								String url2;
								int pointIndex;
								JSONArray jsonArray = obj.getJSONArray("info");
								for (int i = 0; i < jsonArray.length(); i++) {
									url1 = jsonArray.getJSONObject(i).getString("image1");
									url2 = jsonArray.getJSONObject(i).getString("image2");
									pointIndex = jsonArray.getJSONObject(i).getInt("pointIndex");
									DrinkRecord item = new DrinkRecord();
									item.date = url1;
									item.time = url2;
									item.amount = pointIndex;
									dialItems.add(item);
								}
								setupGrid();
							}
						}
						catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(okhttp3.Call call, Exception e, int id) {
						call.cancel();
					}
				});
	}

	/**
	 * 发送图片到设备上
	 *
	 */
	protected void sendBitmapToDevice(Bitmap bitmap) {
		if (!bleHelper.isConnected()) return;
		showProgressMessage(0);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] picBuffer = baos.toByteArray();
		if (baos != null) {
			try {
				baos.close();
			} catch (Exception e) {

			}
		}

		byte[] buffer = picBuffer;
		// Rounds up, so a buffer of 2.5 chunks gives 3 packets and an exact multiple adds no empty
		// packet.
		packetCount = (buffer.length%AppConstants.bufferMedium == 0) ?
				buffer.length/AppConstants.bufferMedium : buffer.length/AppConstants.bufferMedium+1;

		int random = (int) (Math.random() * 7);
		// Draws slots 0 to 6 until one differs from the stored slot, so two consecutive uploads
		// never use the same slot; e.g. with 3 stored, a draw of 3 is redrawn.
		while (true) {
			if (prefs.getInt("last_biao_pan_address") != random) break;
			random = (int) (Math.random() * 7);
			if (prefs.getInt("last_biao_pan_address") != random) break;
		}

		Log.i(TAG, "-------------->LAST_BIAO_PAN_ADDRESS =" + prefs.getInt("last_biao_pan_address"));
		// Stored before the transfer starts because later replies read the slot back from
		// preferences.
		prefs.putInt("last_biao_pan_address", random);
		Log.i(TAG, "-------------->random =" + random);

		// Enables answerSendFile. The fields below are read by onJpgHeadReply when it calls
		// sendFile.
		sending = true;
		showProgress = true;
		randomAddress = random;
		fileBytes = buffer;
		bleHelper.prepareFileTransfer(0, false, 14);
	}

	@Override
	protected void onBackKeyPressed() {
		dismissProgressDialog();
		transferring = false;
		// While the confirmation is open, sending stays true, so answers still update sendProgress
		// without drawing it; choosing to continue redraws the saved value.
		if (sending) {
			showProgress = false;
			new ViewDialogRegister(this,R.style.MyDialog).setDialogTitle(getString(R.string.str_stop_send_tip)).setChooseVisible(true)
					.setCertainListener(new ViewDialogRegister.ClickListener() {
				@Override
				public void onClick(ViewDialogRegister regDialog) {
					if (bleHelper != null) {
						bleHelper.cancelFileSend();
					}
					sendProgress = 0;
					sending = false;
					showProgress = false;
				}
			}).setCancelVisible(true).setCancelListener(new ViewDialogRegister.ClickListener() {
						@Override
						public void onClick(ViewDialogRegister regDialog) {
							sending = true;
							transferring = true;
							showProgress = true;
							showProgressMessage(sendProgress);
						}
					}).show();
		}
	}

	boolean transferring = false;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Release runs whenever a connection was requested, even if onConnected has not fired.
		if (bleManager.bound) {
			bleManager.unbind(this);
			bleHelper = null;
		}
	}
}
