/*
 * Finishes the given activity when its back arrow image or back text is tapped. The constructor
 * finds both views in the activity and registers itself on them, so the activity's layout must be
 * set before construction.
 */
package com.welnovik.heydo.contact;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnovik.heydo.R;

/**
 * 返回
 */
public class BackClickListener implements View.OnClickListener {

    private static final String TAG = "ListenerMainBack";

    Activity activity;
    ImageView arrowImage;       //返回箭头
    TextView arrowText;         //返回

    public BackClickListener(Activity activity) {
        this.activity = activity;
        arrowImage = (ImageView) this.activity.findViewById(R.id.arrowIv);
        arrowText = (TextView) this.activity.findViewById(R.id.arrowTv);

        arrowImage.setOnClickListener(this);
        arrowText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
