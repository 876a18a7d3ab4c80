/*
 * Collects the user's sex, age, weight, height, goal, lifestyle and food-water choices into a
 * VoDrinkCalculate, computes a daily drink target in millilitres and stores it under
 * "actDrinkGoal" in CacheStore. The seek bar and its label show that target, and dragging the bar
 * saves it when the touch ends. The three choice rows open ActivityChooseGoal with a flag equal to
 * their request code, 0, 1 or 2, and onActivityResult writes the returned index into the
 * calculator and preferences. A BleConnector binds during onCreate and fills bleHelper once
 * connected; only then does the count button also push the result to the cup.
 */
package com.welnovik.heydo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welnovik.heydo.R;
import com.welnovik.heydo.bluetooth.BleHandler;
import com.welnovik.heydo.bluetooth.BleHelper;
import com.welnovik.heydo.bluetooth.BleUtil;
import com.welnovik.heydo.tools.CacheStore;
import com.welnovik.heydo.tools.BleConnector;
import com.welnovik.heydo.view.ViewNumberDialog;
import com.welnovik.heydo.vo.VoDrinkCalculate;

public class ActivityDrinkGoal extends HdBaseTitleActivity {

	private TextView chooseGoalTv;
	private String []results;
	private Intent intent;
	private CacheStore preference;
	private SeekBar waterValue;
	private TextView waterValueTv;
	private ViewNumberDialog dialog;
	TextView []timeText;
	private TextView lifeStyleTv;
	private String []lifeStyleTip;
	private TextView foodWaterTv;
	private String []foodWaterTip;
	private ImageView male;
	private ImageView female;
	/**
	 * Tracks which sex icon is highlighted; each icon's handler acts only when it would change
	 * this flag, so repeated taps on the same icon do nothing.
	 */
	private boolean isMale = false;
	/**
	 * Shared input for the calculation: the sex handlers, the number dialog and onActivityResult
	 * each write into it, and the count button reads it through calculate().
	 */
	VoDrinkCalculate drinkCalculate;
	private static final String TAG = "ActivityDrinkSetting";
	/**
	 * Stays null until the connect listener's onConnected runs, so every use first checks for null
	 * and isConnected.
	 */
	protected BleHelper bleHelper;
	private BleHandler handler;
	private BleConnector bluBind;
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dark_act_drink_goal);
		setTitleResource(R.string.actDringkSeting);
		super.onCreate(savedInstanceState);
		drinkCalculate = new VoDrinkCalculate ();
		male = (ImageView) findViewById(R.id.male);
		female = (ImageView) findViewById(R.id.female);
		male.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isMale){
					// Sex is stored as 1 for male and 0 for female, set only on an actual switch.
					drinkCalculate.sex=1;
					isMale = true;
					female.setImageResource(R.drawable.dark_female);
					male.setImageResource(R.drawable.dark_males);
				}
			}
		});
		
		female.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isMale){
					drinkCalculate.sex=0;
					isMale = false;
					male.setImageResource(R.drawable.dark_male);
					female.setImageResource(R.drawable.dark_females);
				}
			}
		});
		chooseGoalTv = (TextView)findViewById(R.id.chooseGoalTv);
		// Indexed by the result code of request 0, so it holds exactly the three rows the chooser
		// offers.
		results = new String[]{"健康目标","美容目标","饮水疗法"};
		RelativeLayout chooseGoal =(RelativeLayout) findViewById(R.id.dringkSetingChoseGoal);
		chooseGoal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				intent = new Intent(ActivityDrinkGoal.this,ActivityChooseGoal.class);
				// The flag selects which list the chooser shows, and the request code matches it
				// so onActivityResult can route the answer back to the right row.
				intent.putExtra("flag", 0);
				startActivityForResult(intent, 0);
			}
		});
		preference = CacheStore.getInstance(this);
		waterValueTv = (TextView) findViewById(R.id.waterValueTv);
		waterValue = (SeekBar) findViewById(R.id.waterValue);
		waterValue.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saved once when the finger lifts rather than on every progress step.
				preference.putInt("actDrinkGoal", seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the value with a unit, for example progress 1800 gives "1800ml";
				// programmatic setProgress calls also pass through here.
				waterValueTv.setText(new StringBuilder(progress+"").append("ml").toString());
			}
		});
		Log.d(TAG, "result:"+preference.getInt("actDrinkGoal"));
		// The change listener is attached before this call, so restoring the saved value also runs
		// onProgressChanged.
		waterValue.setProgress(preference.getInt("actDrinkGoal"));
		waterValueTv.setText(preference.getInt("actDrinkGoal")+"");
		
		lifeStyleTv = (TextView) findViewById(R.id.lifeStyleTV);
		lifeStyleTip = new String[]{"生活方式0","生活方式1","生活方式2"};
		View lifeStyle = findViewById(R.id.lifeStyle);
		lifeStyle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ActivityDrinkGoal.this,ActivityChooseGoal.class);
				intent.putExtra("flag", 1);
				startActivityForResult(intent, 1);
			}
		});
		
		foodWaterTv = (TextView) findViewById(R.id.foodWaterTv);
		foodWaterTip = new String[]{"底","中","高"};
		View foodWaterRl = findViewById(R.id.foodWaterRl);
		foodWaterRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(ActivityDrinkGoal.this,ActivityChooseGoal.class);
				intent.putExtra("flag",2);
				startActivityForResult(intent, 2);
			}
		});
		
		// One dialog serves the age, weight and height rows; each click rebinds it with sendMsg to
		// that row's TextView, label and index 0, 1 or 2 before showing it.
		dialog = new ViewNumberDialog(this, R.style.MyDialog);
		View ageRl = findViewById(R.id.ageRl);
		TextView  age = (TextView) findViewById(R.id.ageTv);
		ageRl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.sendMsg(age,"年龄",0,drinkCalculate);
				dialog.show();
			}
		});
		View weightRl = findViewById(R.id.weightRl);
		TextView weight = (TextView) findViewById(R.id.weight);
		weightRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.sendMsg(weight,"体重",1,drinkCalculate);
				dialog.show();
			}
		});
		
		View heightRl = findViewById(R.id.heightRl);
		TextView heightTv = (TextView) findViewById(R.id.heightTv);
		heightRl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.sendMsg(heightTv,"身高",2,drinkCalculate);
				dialog.show();
			}
		});
		ScrollView drinkGaolSc = (ScrollView) findViewById(R.id.drinkGaolSc);
		
		Button countBt = (Button) findViewById(R.id.countBt);
		countBt.setOnClickListener(new OnClickListener() {
			// The toast is built once in the initializer and reused, so repeated taps update one
			// toast instead of creating a new one each time.
			Toast toast;
			int result;
			{
				toast = Toast.makeText(ActivityDrinkGoal.this, "", Toast.LENGTH_SHORT);
			}
			@Override
			public void onClick(View v) {
				// Jumps the scroll view back to its top before the new target is shown.
				drinkGaolSc.setScrollY(0);
				// The target is stored, put on the bar and label and toasted before any device
				// step, so it is kept locally even with no cup connected.
				result = drinkCalculate.calculate();
				preference.putInt("actDrinkGoal", result);
				waterValue.setProgress(result);
				waterValueTv.setText(new StringBuilder(result+"").append("ml").toString());
				toast.setText(new StringBuilder(result+"").append("ml").toString());
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				Log.d(TAG,new StringBuilder("bleHelper != null:").append(bleHelper!=null)
						.append(" bleHelper.isConnected():").append(bleHelper != null && bleHelper.isConnected()).toString());
				if(bleHelper != null && bleHelper.isConnected()){
					bleHelper.setDrinkGoal(result, 0);
				}
			}
		});
		
		// Every override calls super first and then only logs, so device handling stays in
		// BleHandler.
		handler = new BleHandler(){

			@Override
			protected void answerMessageForDebug(String obj) {
				super.answerMessageForDebug(obj);
				Log.d(TAG,"接收到的消息："+obj);
			}

			@Override
			protected void answerCommandForDebug(String obj) {
				super.answerCommandForDebug(obj);
				Log.d(TAG,"发送的命令："+obj);
			}

			@Override
			protected void answerConnectionState(boolean isLink) {
				super.answerConnectionState(isLink);
				Log.d(TAG,"isLink:"+isLink);
			}

			@Override
			protected void answerReady(boolean isReady) {
				super.answerReady(isReady);
				Log.d(TAG,"answerReady is called!");
			}

			@Override
			protected void answerDayDrinkGoal(BleUtil.BleMessage message) {
				super.answerDayDrinkGoal(message);
				Log.d(TAG,"message:"+message);
				// Logs the first two reply bytes decoded as an int; message.data must hold at
				// least two bytes or arraycopy throws.
				byte[] temp = new byte[2];
				System.arraycopy(message.data, 0, temp, 0, 2);
				Log.d(TAG,"dayDrink:"+BleUtil.bytesToInt(temp, false));
				
			}
			
		};
		bluBind = new BleConnector();
		// bleHelper is assigned only inside this callback, so the count button cannot reach the
		// cup before the connection reports in.
		bluBind.connect(this, handler, new BleConnector.ConnectListener() {
			
			@Override
			public void onConnected() {
				Log.i(TAG,"onlyBindBluetooth---onConnected");
				bleHelper = bluBind.getBleHelper();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG,"resultCode:"+resultCode+" resultCode:"+resultCode);
		switch (requestCode) {
		case 0:
			// resultCode is used directly as the array index and must be 0 to 2. A chooser left
			// with back returns the row it showed checked. RESULT_OK is -1 and is out of range.
			// The choice is kept for the chooser to show next time.
			chooseGoalTv.setText(results[resultCode]);
			drinkCalculate.drinkTargetIndexOfTarget = resultCode;
			preference.putInt("chooseGoal", resultCode);
			break;
		case 1:
			lifeStyleTv.setText(lifeStyleTip[resultCode]);
			drinkCalculate.drinkTargetIndexOfLifeStyle = resultCode;
			preference.putInt("lifeStyle", resultCode);
			break;
		case 2:
			foodWaterTv.setText(foodWaterTip[resultCode]);
			drinkCalculate.drinkTargetIndexOfFoodWater = resultCode;
			preference.putInt("foodWater", resultCode);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the connector bound in onCreate.
		bluBind.unbind(this);
	}

}
