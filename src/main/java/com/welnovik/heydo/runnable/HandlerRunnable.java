/*
 * Base class for runnables that report results through a Handler given at construction. Its own
 * run does nothing.
 */
package com.welnovik.heydo.runnable;

import android.os.Handler;

public class HandlerRunnable implements Runnable{
	protected Handler handler;
	public HandlerRunnable(Handler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
	}
}
