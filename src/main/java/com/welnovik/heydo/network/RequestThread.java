/*
 * Sends API requests on a background thread governed by a one-character state: submit encodes the
 * parameters and starts or wakes the thread, run posts them through ApiRequest and reports to the
 * handler, and quit ends the loop. One successful response sets 's' and ends the thread.
 */
package com.welnovik.heydo.network;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.profile.ApiParam;
import com.welnovik.heydo.tools.ApiRequest;

import java.io.UnsupportedEncodingException;

public class RequestThread extends Thread {
	// 'i' = not started, 'r' = request pending, 'w' = waiting, 's' = stopped
	protected char state = 'i';
	protected byte[] requestData;
	protected Handler handler;
	
	public RequestThread(Handler handler) {
		this.handler = handler;
	}
	
	@Override
	public void run() {
		while(state != 's') {
			switch(state) {
				case 'r':
					String result = ApiRequest.postRequest(requestData);
					if(result != null) {
						handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FIN, result).sendToTarget();
						state = 's';
						continue;
					} else {
						// A null result posts a failure, then falls through default to the wait
						// until the next submit.
						handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL, "服务器未响应").sendToTarget();
					}
				default:;
			}
			synchronized (this) {
				try {
					state = 'w';
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}	
	public void quit(){
		synchronized (this) {
			state='s';
			notify();
		}
	}
	public void submit(ApiParam[] params){
		if(params == null){
			return;
		}
		try {
			requestData = ApiRequest.encodeParams(params);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
			handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL,"请求参数出错").sendToTarget();
			return;
		}
		// Only 'i' starts the thread and only 'w' wakes it; in other states the new bytes just
		// replace requestData.
		if(state == 'i'){
			state = 'r';
			start(); 
		} else if(state == 'w'){
			synchronized( this ) {
				state = 'r';
				notify();
			}
		}
	}
}
