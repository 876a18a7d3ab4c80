/*
 * Runs API requests on one background Worker thread and reports progress to a Handler with integer
 * message codes. start sends the SEND_SMS_PARAMS request and, on success, counts down with one
 * message per second. register and login submit REGISTER_PARAMS or PASSWORD_PARAMS and report 4 on
 * success or 5 otherwise. stop ends the loop. The Worker's state char is written both by caller
 * threads and by the worker itself.
 */
package com.welnovik.heydo.network;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.tools.ApiParams;
import com.welnovik.heydo.tools.ApiRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class NetworkClient {
	
	protected static final String TAG = "HeyDoNet";

	Handler handler;

	Worker worker;
	
	String serverUrl;

	public NetworkClient(Handler h){
		handler = h;
	
		worker = new Worker();
	}
	
	private class Worker extends Thread{
		
		private byte[] payload;
		
		ApiParam[] results = null;
		
		JSONObject response = null;

		/**
		 * run handles 'r', 'g', 'p' and 'w' and exits on 's'. 'i' only marks a thread that has not
		 * been started yet.
		 */
		char state = 'i';	// i: Init, r: Requesting, g: Submitting, p: Counting down, w: Waiting, s: Stopped
		
		int retryCount;
		
		@Override
		public void run() {
			super.run();
			
			while( state != 's' ) {

				Log.d(TAG, "state:"+state);
				switch ( state ) {
				case 'r':
					// The outcome is read afterwards from the shared ApiParams.RESULT_PARAMS,
					// whose first entry holds the status string compared with "SUCCESS".
					ApiRequest.sendRequest(payload);
					results = ApiParams.RESULT_PARAMS;
					if(results[0].getValue().equalsIgnoreCase("SUCCESS")){
						
						results[0].setValue("");
						state = 'p';
						// Countdown: with the one-second sleep each pass, the handler gets message
						// 2 with arg1 60, 59, down to 2, then message 3 when the count reaches 1,
						// and the worker parks in 'w'.
						retryCount = 60;
					}else{
						state = 'w';
						handler.obtainMessage(1).sendToTarget();
					}
					break;
				case 'g':
					ApiRequest.sendRequest(payload);
					results = ApiParams.RESULT_PARAMS;
					if(results[0].getValue().equalsIgnoreCase("SUCCESS")){
						// A successful submission stops the worker for good; the thread cannot be
						// restarted after it ends.
						state = 's';
						handler.obtainMessage(4).sendToTarget();
					}else{
						state = 'w';
						handler.obtainMessage(5).sendToTarget();
					}
					Log.d(TAG, "resultJs[0]"+results[0].getValue());
					break;
				case 'p':
					if(retryCount == 1){
						handler.obtainMessage(3).sendToTarget();
						state = 'w';
					}else{
						handler.obtainMessage(2, retryCount--, 0).sendToTarget();
					}
					break;
				case 'w':
					// 暂停
					synchronized (this) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
				
				try {
					// Every pass sleeps one second. This paces the countdown and also delays each
					// request state.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void connect() {
			try {
				payload = ApiRequest.encodeParams(ApiParams.SEND_SMS_PARAMS);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			
			// A waiting worker is switched to 'r' and notified under its lock, while a fresh one
			// is started in 'r'. In any other state only the payload is replaced.
			if (state == 'w') {
				synchronized (worker) {
					state = 'r';
					worker.notify(); // 唤醒通信线程。
				}
			}
			
			if (state == 'i')
				{
				state = 'r';
				worker.start();
				}
		}
		
		public void register() {
			try {
				payload = ApiRequest.encodeParams(ApiParams.REGISTER_PARAMS);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			
			// register never starts the thread; it wakes a waiting worker and then sets 'g', so
			// the next loop pass submits REGISTER_PARAMS.
			if (state == 'w') {
				synchronized (worker) {
					worker.notify(); // 唤醒通信线程。
				}
			}
			state = 'g';
			Log.d(TAG, "register state:"+state);
		}
		
		public void login() {
			try {
				payload = ApiRequest.encodeParams(ApiParams.PASSWORD_PARAMS);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			
			if (state == 'w') {
				synchronized (worker) {
					worker.notify(); // 唤醒通信线程。
				}
			}
			// login starts the thread if it has never run, then sets 'g' so the loop submits
			// PASSWORD_PARAMS.
			if (state == 'i')
				worker.start();
			state = 'g';
			Log.d(TAG, "register state:"+state);
		}
	}
	
	public void start() {
		worker.connect();
	}
	
	public void stop() {
		// Setting 's' and notifying under the worker lock wakes a parked worker, and its loop ends
		// after the current sleep.
		synchronized (worker) {
			worker.state = 's';
			worker.notify(); // 唤醒通信线程。
		}
	}
	
	public void register() {
		worker.register();
	}
	
	public void login() {
		worker.login();
	}
}
