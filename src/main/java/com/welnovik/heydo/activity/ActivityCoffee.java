/*
 * Measures coffee concentration and extraction rate with a connected cup, while a background
 * thread animates falling drops. Taps on the two bars set state and either query the device status
 * or open a CoffeeDialog. Each status answer is then handled in answerStatus by state: 0 shows the
 * concentration, 1 reads the coffee weight and 2 computes the extraction rate. dialogTexts is
 * handed to the dialog through setData, and the public setState, showWeightPrompt and setWeighing
 * let outside code move the flow on. The Bluetooth connector is bound in onStart and released in
 * onStop.
 */
package com.welnovik.heydo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleCallback;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleProtocol;
import com.welnovik.heydo.main.MainActivity;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.view.CoffeeDialog;

import java.math.BigDecimal;
import java.util.Locale;

import org.json.JSONException;

public class ActivityCoffee extends HdBaseTitleActivity {
	private final static String TAG = "ActivityCoffee";

	private CoffeeDialog dialog;
	private TextView concentrationView;
	private TextView extractionView;
	/**
	 * Five vertical drop paths, one per drop view; the handler plays the one whose index arrives
	 * in a message.
	 */
	private TranslateAnimation[] dropAnimations;
	private ImageView[] dropViews;
	private Handler handler;

	/**
	 * Set false in onStart and true in onStop; the drop thread checks it on each pass.
	 */
	protected boolean stopped = false;
	/**
	 * Volatile so the drop thread sees a new thread written from the UI thread; a loop keeps
	 * running only while it is the current one.
	 */
	private volatile Thread dropThread;

	private BleConnector bleLoader;
	private BleHelper bleHelper;

	private BleCallback dataCallback;
	private String[] dialogTexts;
	/**
	 * Static, so the last results outlive this activity and initViews shows them again when a new
	 * instance opens.
	 */
	private static double concentrationValue = 0;
	private static double extractionValue = 0;
	private CacheStore storage;

	/**
	 * Net coffee weight in grams, set by case 1 or showWeightPrompt; it is the divisor of the
	 * extraction formula.
	 */
	double coffeeWeight = 0;
	/**
	 * -1 idle, 0 concentration, 1 weighing, 2 extraction; it decides how answerStatus handles the
	 * next status answer.
	 */
	private int state = -1;
	/**
	 * Tracks whether one failed reading has already been retried; a second failure ends the flow.
	 */
	boolean retried = false;
	/**
	 * Case 1 ignores answers until setWeighing(true) is called.
	 */
	boolean weighing = false;

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.dark_act_coffee);

		setTitleResource(R.string.actCoffeeTitle);

		super.onCreate(arg0);
		storage = new CacheStore(this);

		dialog = new CoffeeDialog(this, R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		// Slot 0 holds the main message and slot 1 a second line, while slots 2 and 3 take
		// confirm, cancel, next or retry texts. Each dialog step overwrites only the slots it
		// uses.
		dialogTexts = new String[4];
		for (int i = 0; i < 4; i++) {
			dialogTexts[i] = "";
		}

		initViews();

		dropAnimations = new TranslateAnimation[5];
		for (int i = 0; i < 5; i++) {
			float xPosition;
			// (i + 1) / 2 is integer division, so the x offsets come out -0.05, -0.07, -0.03,
			// -0.09 and -0.01 for i = 0..4, alternating around the first drop.
			if (i % 2 == 0) {
				xPosition = -0.05f + (i + 1) / 2 * 0.02f;
			} else {
				xPosition = -0.05f - (i + 1) / 2 * 0.02f;
			}
			Log.d(TAG, "xPosition:" + xPosition);
			// x stays fixed while y runs from 0 to 0.3 of the parent height over 2000 ms.
			dropAnimations[i] = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, xPosition,
					Animation.RELATIVE_TO_PARENT, xPosition, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
					0.3f);
			dropAnimations[i].setDuration(2000);
		}

		dropViews = new ImageView[5];
		dropViews[0] = (ImageView) this.findViewById(R.id.coffeeDropIv1);
		dropViews[1] = (ImageView) this.findViewById(R.id.coffeeDropIv2);
		dropViews[2] = (ImageView) this.findViewById(R.id.coffeeDropIv3);
		dropViews[3] = (ImageView) this.findViewById(R.id.coffeeDropIv4);
		dropViews[4] = (ImageView) this.findViewById(R.id.coffeeDropIv5);

		// The no-arg Handler binds to the looper of the thread that creates it, here the main
		// thread in onCreate, so animations start on the UI thread though the drop thread sends
		// the messages.
		handler = new Handler() {
			int lastWhat = -1;

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				lastWhat = msg.what;
				// Indexes outside 0..4 do not fit dropViews and are ignored.
				if (lastWhat < 0 || lastWhat >= 5) {
					return;
				}

				dropViews[lastWhat].startAnimation(dropAnimations[lastWhat]);
			}
		};

	}

	private void startDropThread() {
		// Every 1200 ms this picks a drop index different from the previous one and animates it.
		// Both start at 0, so the first drop is never index 0. The loop ends once onStop sets
		// stopped or a newer drop thread replaces it.
		Thread thread = new Thread() {
			int lastIndex = 0;
			int previousIndex = 0;

			@Override
			public void run() {
				super.run();

				while (!stopped && dropThread == this) {
					try {
						while (previousIndex == lastIndex) {
							lastIndex = (int) (Math.random() * 5);
						}
						previousIndex = lastIndex;
						handler.obtainMessage(lastIndex).sendToTarget();
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						// An interrupt only prints the trace; the loop re-checks its exit
						// conditions and carries on.
						e.printStackTrace();
					}
				}
			}
		};
		// Publishing the new thread before starting it makes any older loop fail its dropThread ==
		// this check and end.
		dropThread = thread;
		thread.start();
	}

	private void initViews() {
		concentrationView = (TextView) this.findViewById(R.id.concentrationTv);
		extractionView = (TextView) this.findViewById(R.id.extractionRateTv);

		View concentrationBar = findViewById(R.id.concentration);
		concentrationBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "concentration clicked!");
				state = 0;
				// checkBleConnected returns true, after showing the not-connected dialog, when
				// there is no usable link, so the query is sent only when connected; its answer is
				// handled in case 0.
				if (!checkBleConnected()) {
					bleHelper.queryStatus(storage.getInt("device_type"));
				}
			}
		});
		// Dims the bar while pressed; returning false lets the click listener still fire.
		concentrationBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				return false;
			}
		});

		View extractionBar = findViewById(R.id.extractionRate);
		extractionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "extractionRate clicked!");
				// 点击萃取率弹出一个提示框，框被点击后就会自动切换到提取率的请求状态
				if (checkBleConnected()) {
					return;
				}
				if (state == -1) {//只响应一次
					state = 1;//状态为提取率
					dialogTexts[0] = getString(R.string.weighCoffee);
					dialogTexts[1] = getString(R.string.weighTip);
					dialogTexts[2] = getString(R.string.cancle);
					dialogTexts[3] = getString(R.string.next);
					// No query is sent here; answers in state 1 are ignored until
					// setWeighing(true).
					dialog.setMode(1);
					dialog.show();
				}
			}
		});
		extractionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setAlpha(0.5f);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setAlpha(1f);
					break;
				}
				return false;
			}
		});
		// Both values start at 0, so the texts are left as laid out until a first measurement
		// exists.
		if ((concentrationValue != 0) || (extractionValue != 0)) {
			extractionView.setText(extractionValue + "%");
			concentrationView.setText(concentrationValue + "%");
		}
	}

	protected boolean checkBleConnected() {
		Log.d(TAG, "showBleNotConnected: helper==null:" + (bleHelper == null));
		// A null helper means no connector was bound or onConnected has not run yet.
		if (bleHelper == null || (!bleHelper.isConnected())) {
			dialogTexts[0] = this.getString(R.string.cupNotConnect);
			dialogTexts[2] = getString(R.string.confirm);
			dialog.setMode(0);
			dialog.show();
			return true;
		}
		return false;
	}

	private void setupDataCallback() {
		// A new callback is built on every onStart and passed to the new connector.
		dataCallback = new BleCallback() {
			String text;

			double weightWater = 0;

			@Override
			protected void answerStatus(BleProtocol.StatusMessage object) {
				super.answerStatus(object);
				Log.d(TAG, "requestState:" + state);
				try {
					// 获取暗水量并保存
					if (object.toJson().getDouble("WaterVolum") < 5) {
						storage.putInt("watervolum", (int) object.toJson().getDouble("WaterVolum"));
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				switch (state) {
				// 点击进入浓度界面
				case 0:
					try {
						// Locale.US keeps a dot as decimal separator so parseDouble can read the
						// two-decimal string back; e.g. 1.346 becomes "1.35".
						text = String.format(Locale.US, "%.2f", object.toJson().getDouble("CurrentWaterQuanity"));
						Log.i("CurrentWaterQuanity", object.toJson().getDouble("CurrentWaterQuanity") + "");
						Log.i("CurrentWaterQuanity", text);
						concentrationValue = Double.parseDouble(text);

						// Negative readings show as 0.0; 65 or more shows only the over-standard
						// message and leaves the view unchanged.
						if (concentrationValue < 0) {

							concentrationValue = 0;
							text = "0.0";
						} else if (concentrationValue >= 65) {
							dialogTexts[0] = getString(R.string.coffeeConcentrationOverStandard);
							dialogTexts[2] = getString(R.string.confirm);
							dialog.setMode(0);
							dialog.show();
							state = -1;
							break;
						}
						concentrationView.setText(text + "%");
						dialogTexts[0] = getString(R.string.coffeeConcentrationTip) + text + "%";
						dialogTexts[2] = getString(R.string.confirm);
						dialog.setMode(0);
						dialog.show();
						// Returning to -1 makes later answers pass through the default case until
						// another tap.
						state = -1;
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				// 点击进入提取率请求
				case 1:
					try {
						// 需要用重量-暗水量=咖啡重量
						if (weighing) {
							// The reading is rounded to whole grams before use.
							text = String.format(Locale.US, "%.0f", object.toJson().getDouble("WaterVolum"));
							coffeeWeight = Double.parseDouble(text);
							// On the first failure state stays 1 and the dialog offers a retry
							// with back state 0. On the second, retried resets, state returns to
							// -1 and the dialog shows mode 2.
							if (coffeeWeight <= 0) {
								if (retried == true) {
									Log.d(TAG, "咖啡重量 第二次重试");
									retried = false;
									dialogTexts[0] = getString(R.string.failGetWeight);
									dialogTexts[1] = getString(R.string.noCoffee);
									dialogTexts[2] = getString(R.string.confirm);
									state = -1;
									dialog.setBackState(-1);
									dialog.setMode(2);
								} else {
									Log.d(TAG, "咖啡重量 第一次次重试");
									retried = true;
									dialogTexts[0] = getString(R.string.failGetWeight);
									dialogTexts[1] = getString(R.string.noCoffee);
									dialogTexts[2] = getString(R.string.handrInput);
									dialogTexts[3] = getString(R.string.tryAgain);

									state = 1;
									dialog.setBackState(0);
									dialog.setMode(1);
								}

							} else {
								Log.d(TAG, "咖啡重量 获取成功");
								// E.g. a reading of 21 g with 3 g stored gives 18; a result under
								// 3, such as 5 - 4 = 1, becomes 0.
								int temp = (int) (coffeeWeight - storage.getInt("watervolum"));
								dialogTexts[0] = getString(R.string.writeByYourself);
								if (temp < 3) {
									temp = 0;
								}
								dialogTexts[1] = temp + "";
								coffeeWeight = temp;
								dialogTexts[2] = getString(R.string.cancle);
								dialogTexts[3] = getString(R.string.next);
								dialog.setMode(4);
								// State 2 makes the next answer compute the extraction rate from
								// coffeeWeight.
								state = 2;
							}
							dialog.show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				// 点击进入提取率
				case 2:
					try {
						text = String.format(Locale.US, "%.0f", object.toJson().getDouble("WaterVolum"));
						weightWater = Double.parseDouble(text);
						text = String.format(Locale.US, "%.2f", object.toJson().getDouble("CurrentWaterQuanity"));
						concentrationValue = Double.parseDouble(text);
						Log.d(TAG, " weightWater:" + weightWater + " contra:" + concentrationValue + " weightCoffee:"
								+ coffeeWeight);
						// All four checks must hold; coffeeWeight > 0 also keeps the division
						// below from dividing by zero.
						if ((concentrationValue >= 0) && (concentrationValue < 65) && (weightWater > coffeeWeight)
								&& coffeeWeight > 0) {
							Log.d(TAG, "咖啡萃取率 获取成功" + " exten:" + extractionValue);
							// E.g. concentration 1.35, water 200 and net coffee 18 give
							// 1.35 * 200 / 18 = 15.0.
							extractionValue = (concentrationValue * weightWater)
									/ coffeeWeight;
							BigDecimal curID_BD = new BigDecimal(extractionValue);
							// 修正到1位小数点
							extractionValue = curID_BD.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
							dialogTexts[0] = getString(R.string.coffeeExtraction) + extractionValue + "%";
							dialogTexts[2] = getString(R.string.confirm);
							dialog.setMode(0);
							extractionView.setText(extractionValue + "%");
							state = -1;

						} else if (retried == false) {
							Log.d(TAG, "咖啡萃取率 第一次重试");
							retried = true;
							dialogTexts[0] = getString(R.string.failGetExtraction);
							dialogTexts[1] = getString(R.string.noWater);
							dialogTexts[2] = getString(R.string.cancle);
							dialogTexts[3] = getString(R.string.tryAgain);
							state = 2;
							dialog.setMode(1);
						} else {
							Log.d(TAG, "咖啡萃取率 第二次重试");
							retried = false;
							dialogTexts[0] = getString(R.string.failGetExtraction);
							dialogTexts[1] = getString(R.string.noWater);

							dialogTexts[2] = getString(R.string.confirm);
							state = -1;
							dialog.setMode(2);
						}
						dialog.show();

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};

		// Without a connection the dialog gets a null helper and no connector is bound, so onStop
		// has nothing to unbind.
		if (MainActivity.blueConnected) {
			bleLoader = new BleConnector();
			bleLoader.connect(this, dataCallback, new BleConnector.ConnectListener() {
				@Override
				public void onConnected() {
					Log.d(TAG, "onlyBindBluetooth is called!");
					bleHelper = bleLoader.getBleHelper();

					dialog.setData(dialogTexts, bleHelper);
				}
			});
		} else {
			dialog.setData(dialogTexts, null);
		}
	}

	/**
	 * Clearing retried gives the next reading its full retry.
	 */
	public void setState(int state) {
		this.retried = false;
		this.state = state;
	}

	@Override
	protected void onStart() {
		super.onStart();
		stopped = false;
		startDropThread();
		setupDataCallback();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Setting stopped ends the drop loop within one 1200 ms sleep.
		stopped = true;
		// Unbinding happens whenever a connector was bound in onStart.
		if (bleLoader != null) {
			bleLoader.unbind(this);
			bleLoader = null;
			bleHelper = null;
		}
	}

	/**
	 * Takes the coffee weight in grams directly, skipping the weighing of state 1, and moves to
	 * state 2 so the next answer yields the extraction rate.
	 */
	public void showWeightPrompt(int cupWeight) {
		coffeeWeight = cupWeight;
		dialogTexts[0] = getString(R.string.coffeeWeight) + cupWeight + "g";
		dialogTexts[1] = getString(R.string.pullWater);
		dialogTexts[2] = getString(R.string.cancle);
		dialogTexts[3] = getString(R.string.next);
		dialog.setMode(1);
		state = 2;
		retried = false;
		dialog.show();
	}

	public void setWeighing(boolean weighing) {
		this.weighing = weighing;
	}
}
