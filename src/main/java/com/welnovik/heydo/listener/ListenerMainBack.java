/*
 * Closes the current activity when the back arrow image or its text is tapped. The constructor
 * looks both views up in the activity and registers itself on each, so the layout must contain
 * arrowIv and arrowTv.
 */
package com.welnovik.heydo.listener;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;

public class ListenerMainBack implements View.OnClickListener{
	private static final String  TAG = "ListenerMainBack";
	Activity activity;
	
	ImageView backIv;
	TextView backTv;
	
	public ListenerMainBack(Activity act) {
		activity = act;
		backIv = (ImageView) activity.findViewById(R.id.arrowIv);
		backTv = (TextView) activity.findViewById(R.id.arrowTv);
		
		backIv.setOnClickListener(this);
		backTv.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		activity.finish();
	}


}
