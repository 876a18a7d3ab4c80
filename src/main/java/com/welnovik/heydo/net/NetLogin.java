/*
 * Sends a login request on a background thread and reports to a Handler. It sends what code 2 on
 * success, after which the thread ends, and 1 on failure, after which it waits for the next login
 * call.
 */
package com.welnovik.heydo.net;

import android.os.Handler;

import com.welnovik.heydo.tools.ToolNetAccess;
import com.welnovik.heydo.tools.ToolNetRes;
import com.welnovik.heydo.profile.ApiParam;

import java.io.UnsupportedEncodingException;

public class NetLogin extends Thread{
	Handler handler;
	char state =  'i';
	byte[] data; 
	ApiParam[] result = ToolNetRes.result;
	public NetLogin(Handler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		super.run();
		while (state != 's') {
			switch (state) {
			case 'r':
				ToolNetAccess.access(data);
				// ToolNetRes.result is a shared array, and its first value is cleared on both
				// paths so a later check does not read this reply.
				if(result[0].getValue().equalsIgnoreCase("SUCCESS")){
					result[0].setValue("");
					handler.obtainMessage(2).sendToTarget();
					state = 's';
				}else{
					result[0].setValue("");
					handler.obtainMessage(1).sendToTarget();
					synchronized(this){
						try {
							state = 'w';
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
		}
	}
	public void login(ApiParam[] params){
		try {
			data = ToolNetAccess.getParams(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			handler.obtainMessage(1).sendToTarget();
			return;
		}
		if(state == 'i'){
			this.start();
			state = 'r';
		}
		if(state == 'w'){
			synchronized(this){
				this.notify();
			}
			state = 'r';
		}
	}
}
