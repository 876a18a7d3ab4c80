/*
 * Base Runnable that holds the Handler tasks report to; its run does nothing.
 */
package com.welnovik.heydo.task;

import android.os.Handler;

public class BaseTask implements Runnable {
	
	protected Handler handler;
	
	public BaseTask(Handler handler){
		this.handler = handler;
	}

	@Override
	public void run() {
		
	}

}
