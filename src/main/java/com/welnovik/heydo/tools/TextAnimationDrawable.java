/*
 * An AnimationDrawable whose frame timing is driven by reposting itself on a TextView; stop sets a
 * flag that ends the reposting.
 */
package com.welnovik.heydo.tools;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class TextAnimationDrawable extends AnimationDrawable {
	private TextView view = null;
	private int frameIndex = -1;
	private boolean stopped = false;
	
	public TextAnimationDrawable(TextView view) {
		this.setView(view);
	}
	
	public void setView(TextView view) {
		this.view = view;
	}

	public void invalidateDrawable(Drawable dr) {
		super.invalidateDrawable(dr);
	}

	public boolean selectDrawable(int idx) {
		frameIndex = idx;
		return super.selectDrawable(idx);
	}

	/**
	 * Invalidates the view and reposts this drawable after the current frame's duration; the frame
	 * index comes from selectDrawable.
	 */
	public void scheduleSelf(Runnable what, long when) {
		if (!stopped && this.view != null) {
			view.postInvalidate();
			view.postDelayed(this,
					this.getDuration(frameIndex));
		}
	}

	@Override
	public void start() {
		stopped = false;
		super.start();
	}

	@Override
	public void stop() {
		super.stop();
		stopped = true;
	}
}
