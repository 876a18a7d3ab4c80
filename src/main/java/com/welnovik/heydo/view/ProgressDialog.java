/*
 * A dialog showing a SpinKit circle spinner and an optional message line from
 * R.layout.dialog_progress. The views are found in onCreate, which Dialog runs when it is first
 * created or shown, so the message and spinner methods work only after that. The context given to
 * a constructor is kept to read the spinner colour.
 */
package com.welnovik.heydo.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.ybq.android.spinkit.SpinKitView;
import com.welnovik.heydo.R;

public class ProgressDialog extends Dialog {
	private SpinKitView spinner;
	TextView messageView;

	private Context context;
	public ProgressDialog(Context context) {
		super(context);
		this.context=context;
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}
	
	/**
     * 显示信息
     * 
     * @param resid
     */
    public void showMessageRes(int resid) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(getContext().getString(resid));
    }

    /**
     * 隐藏信息<br>
     */
    public void clearMessage() {
        // GONE, rather than empty text alone, keeps the hidden line from taking space in the
        // layout.
        messageView.setText("");
        messageView.setVisibility(View.GONE);
    }

    /**
     * 显示信息
     * 
     * @param message
     */
    public void showMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
    }
    
    /**
     * Stops the spinner; the ProgressBar starts it again when the dialog is next shown.
     */
    public void stopAnimation() {
        ((Animatable) spinner.getIndeterminateDrawable()).stop();
    }

    public void showFormattedMessage(String filename){
    	messageView.setVisibility(View.VISIBLE);
    	// The filename fills the format argument of the dialog_progress string resource.
    	messageView.setText(getContext().getString(R.string.dialog_progress, filename));
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.dialog_progress);
    	messageView=(TextView)findViewById(R.id.dialog_progress_tv);
    	spinner = (SpinKitView) findViewById(R.id.spin_kit);
        // A Circle sprite replaces the spinner's drawable and is coloured with new_main_color read
        // through the kept context.
        com.github.ybq.android.spinkit.sprite.Sprite spinnerDrawable = new com.github.ybq.android.spinkit.style.Circle();
        spinnerDrawable.setColor(context.getResources().getColor(R.color.new_main_color));
        spinner.setIndeterminateDrawable(spinnerDrawable);
    }
}
