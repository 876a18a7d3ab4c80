/*
 * A three-wheel digit picker that edits the number shown in a caller's TextView. sendMsg must run
 * before show: it stores the TextView, tip, type and drink data, and parses the current number.
 * onStart sets the hundreds wheel's range for the type and positions all three wheels on the
 * number's digits. Confirm joins the digits without leading zeros, appends a suffix for the type,
 * writes the result back to the TextView and dismisses; type 0 also stores the age in the
 * VoDrinkCalculate.
 */
package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnovik.heydo.R;
import com.welnovik.heydo.view.wheel.adapter.NumericWheelAdapter;
import com.welnovik.heydo.view.wheel.widget.OnWheelClickedListener;
import com.welnovik.heydo.view.wheel.widget.WheelView;
import com.welnovik.heydo.vo.VoDrinkCalculate;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewNumberDialog extends Dialog{
	private static final String TAG = "ViewTimeDialog";
	private VoDrinkCalculate drinkCalculate;
	private TextView goal,tipTv;
	/**
	 * start holds the hundreds digit, hour the tens and mins the ones; each item index equals its
	 * digit because the adapters start at 0.
	 */
	private WheelView start,hour,mins;
	private String tip,sendText;
	private Button back,certain;
	/**
	 * The value parsed in sendMsg, split into the three wheel positions in onStart.
	 */
	private int number = 0;
	/**
	 * 0 means age, 1 means KG and 2 means CM; the same value selects both the suffix and the
	 * hundreds range.
	 */
	int type;
	public ViewNumberDialog(Context context, int theme) {
		super(context, theme);
	}
	public ViewNumberDialog(Context context) {  
	        super(context);  
	    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dark_dia_time);
		tipTv=(TextView)findViewById(R.id.tipTv);
		start=(WheelView)findViewById(R.id.start);
		start.setVisibility(View.VISIBLE);
		hour=(WheelView)findViewById(R.id.hour);
		// The tens and ones wheels span 0 to 9 and wrap around; the hundreds range is set later in
		// onStart because it depends on type.
		hour.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
		hour.setCyclic(true);

		mins=(WheelView)findViewById(R.id.mins);
		mins.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 9));
		mins.setCyclic(true);

		OnWheelClickedListener click=new OnWheelClickedListener(){
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// Tapping an item scrolls it to the centre with animation.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		hour.addClickingListener(click);
		mins.addClickingListener(click);

		back=(Button)findViewById(R.id.back);
		certain=(Button)findViewById(R.id.certain);
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		certain=(Button)findViewById(R.id.certain);
		certain.setOnClickListener(new View.OnClickListener(){
			// Both fields live on the listener and outlive a single click, so the builder is
			// emptied after each use.
			StringBuilder builder=new StringBuilder();
			int num=0;
			@Override
			public void onClick(View v) {
				 // 百位、十位、个位，只跳过前导的0
				 num=start.getCurrentItem();
				 // Traces: wheels at 0,0,7 give "7", at 1,0,5 give "105", and at 0,0,0 give no
				 // digits, leaving only the suffix.
				 if(num!=0)	builder.append(num);
				 num=hour.getCurrentItem();
				 if(num!=0||builder.length()>0)	builder.append(num);
				 num=mins.getCurrentItem();
				 if(num!=0||builder.length()>0)	builder.append(num);
				switch (type){
					case 0:builder.append("岁");
							// Rebuilt from the wheel positions, not the string; for example 0,2,5
							// gives 25.
							drinkCalculate.age = start.getCurrentItem()*100+hour.getCurrentItem()*10+mins.getCurrentItem();
						break;
					case 1:
						builder.append("KG");break;
					case 2:
						builder.append("CM");break;
				}
				goal.setText(builder);
				builder.setLength(0);
				dismiss();
			}
		});
	}
	public void sendMsg(TextView timeText,String tip, int type, VoDrinkCalculate drinkCalculate) {
		this.drinkCalculate = drinkCalculate;
		// Within sendMsg, timeText must be non-null because its text is read at once.
		sendText=timeText.getText().toString();
		// Uses the first run of digits, so "172CM" gives "172"; a row still empty starts at 0.
		Pattern p = Pattern.compile("(\\d+)");
		Matcher m = p.matcher(sendText);
		if(m.find()){
			sendText=m.group(1);
		}else{
			sendText="0";
		}
		number = Integer.parseInt(sendText);
		goal=timeText;this.tip=tip;
		this.type=type;
	}

	@Override
	protected void onStart() {
		super.onStart();
		tipTv.setText(tip);
		switch(type){
			case 0:
				// The hundreds ranges cap the values at 199 for age, 599 for KG and 299 for CM.
				start.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 1));
				break;
			case 1:
				start.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 5));
				break;
			case 2:
				start.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 2));
				break;
		}

		// For example, 172 becomes 1, 7 and 2.
		start.setCurrentItem(number/100);
		hour.setCurrentItem(number%100/10);
		mins.setCurrentItem(number%10);
	}
}
