/*
 * A dialog owned by an ActivityCoffee that shows a prompt built from a four-string array (title,
 * body, back label, confirm label), using one of four layouts chosen by style. The constructor
 * casts the context, so only an ActivityCoffee can host it, and init must run before show because
 * onStart reads the array. Presses on the two buttons are routed by backState. Confirm in the
 * weight-entry state parses the number and passes it to act.showWeightPrompt; in any other state
 * it calls bleHelper.queryStatus(0). Back either resets the activity through setState(-1) or
 * redraws the dialog as weight entry.
 */
package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.activity.ActivityCoffee;
import com.welnovik.heydo.bluetooth.BleHelper;

public class ViewCoffeeDialog extends Dialog{
	private static final String TAG = "ActivityCoffee";
	/**
	 * Indices 0 to 3 are the title, the body text, the back label and the confirm label; back case
	 * 0 overwrites 0, 2 and 3 in place.
	 */
	private String data[];
	/**
	 * Picks the layout in setShowInfo: 0 shows the title and back only, 1 adds the body and
	 * confirm, 2 drops confirm, and 3 swaps the body for the edit box; any other value keeps the
	 * defaults, which match 1.
	 */
	private int style;
	/**
	 * Set from outside through setBackState, and moved by the button handlers; -1 is the resting
	 * state.
	 */
	private int backState=-1;
	private BleHelper bleHelper;
	private ActivityCoffee act;
	TextView tipTv,content;
	private EditText contentEt;
	Button back, certain;
	public ViewCoffeeDialog(Context context,int theme) {
		super(context, theme);
		// Throws ClassCastException when the context is not an ActivityCoffee.
		act=(ActivityCoffee) context;
	}
	 public ViewCoffeeDialog(Context context) {  
	        super(context);  
			act=(ActivityCoffee) context;
	    }  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dark_act_coffee_dialog);
		tipTv=(TextView)findViewById(R.id.tipTv);
		content=(TextView)findViewById(R.id.content);
		contentEt=(EditText)findViewById(R.id.contentEt);
		back=(Button)findViewById(R.id.back);
		certain=(Button)findViewById(R.id.certain);

		
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "点击取消按钮   backState:"+backState);
				// backState -1 closes the dialog and resets the request state. 0 switches to
				// weight entry and shows the dialog again. 1 resets the state and closes the
				// dialog.
				switch(backState){
					case -1:
						act.setState(-1);
						dismiss();
						break;
					case 0://回到重量输入界面
						backState=1;
						data[0]="请输入咖啡重量";
						data[2]="取消";
						data[3]="确定";
						style=3;
						// Calling dismiss and then show runs onStart again, so setShowInfo redraws
						// with the new strings and style 3.
						dismiss();
						show();
						break;
					case 1:
						backState=-1;
						act.setState(-1);
						dismiss();
						break;
				}
			}
		});

		certain=(Button)findViewById(R.id.certain);
		certain.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "点击确定按钮  backState:"+backState);
				if(backState==1){
					// Reset before dismissing so that a reused dialog starts from the resting
					// state.
					backState=-1;
					int value;
					try{
						// Empty or non-numeric input becomes 0, so showWeightPrompt never gets a
						// parse failure.
						value=Integer.parseInt(contentEt.getText().toString());
					}catch(NumberFormatException e){
						value=0;
					}
					// For example, "-5" parses to -5 and is clamped to 0.
					if(value<0)value=0;//输入重量合法检验
					dismiss();
					act.showWeightPrompt(value);
				}else{
					// Relies on init having supplied a non-null BleHelper.
					bleHelper.queryStatus(0);
					dismiss();
				}
			}
		});
	}

	/**初始化*/
	public void init(String data[],BleHelper help){
		// Keeps the caller's array by reference, so edits made by the back button show up there
		// too.
		this.data=data;this.bleHelper=help;
	}
	public void setStyle(int style){
		// Takes effect at the next onStart.
		this.style=style;
	}
	@Override
	protected void onStart() {
		super.onStart();
		 setShowInfo();
	}
	/**
	 * 设置内容
	 */
	private void setShowInfo(){
		// Resets every view's visibility first, so a layout from an earlier showing does not
		// linger.
		content.setVisibility(View.VISIBLE);
		certain.setVisibility(View.VISIBLE);
		contentEt.setVisibility(View.GONE);
		tipTv.setText(data[0]);
		Log.d(TAG, "content == null:"+(content == null)+" data[1] == null:"+(data[1] == null));
		content.setText(data[1]);
		back.setText(data[2]);
		certain.setText(data[3]);
		switch(style){
			case 0:content.setVisibility(View.GONE);
					certain.setVisibility(View.GONE);
					break;
			case 1:content.setVisibility(View.VISIBLE);
					certain.setVisibility(View.VISIBLE);
					break;
			case 2:certain.setVisibility(View.GONE);
					break;
			case 3:content.setVisibility(View.GONE);
					contentEt.setVisibility(View.VISIBLE);
					break;
		}
	}
	public void setBackState(int state){
		// A value of 1 makes confirm read the edit box, and 0 makes back switch to weight entry.
		backState=state;
	}


}
