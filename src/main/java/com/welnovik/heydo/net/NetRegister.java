/*
 * Drives check-code, registration and password-recovery requests on one inner thread and reports
 * to the Handler with integer what codes. getCheckCode sends a request and, on success, starts a
 * 60-second countdown. register and findPwd send their request and report 4 on success or 5 on
 * failure. The thread loops on a state character, sleeping one second after each pass, and
 * stopThread ends it.
 */
package com.welnovik.heydo.net;

import android.os.Handler;
import android.util.Log;

import com.welnovik.heydo.tools.ToolNetAccess;
import com.welnovik.heydo.tools.ToolNetRes;
import com.welnovik.heydo.profile.ApiParam;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class NetRegister {
	Handler handler;
	protected static final String TAG = "HeyDoNet";
	NetThread netThread;
	String resultSt;
	public NetRegister(Handler handle){
		this.handler = handle;
		netThread = new NetThread();
	}
	
	public void getCheckCode(){
		netThread.getCheckCode();
	}
	/**
	 * Interrupting breaks out of a pending wait or sleep, so the loop can see 's'.
	 */
	public void stopThread(){
		this.netThread.state = 's';
		this.netThread.interrupt();
	}
	public void register(){
		netThread.register();
	}
	public void findPwd(){
		netThread.findPwd();
	}
	private class NetThread extends Thread {
		char state = 'i';
		private byte[] data;
		ApiParam[] resultJs ;
		int seconds;
		JSONObject json = null;
		@Override
		public void run() {
			super.run();
			while (state != 's') {
				Log.d(TAG,"state:"+state);
				switch (state) {
				// Success here ends the thread, and failure leaves it waiting for another request.
				case 'g':
					ToolNetAccess.access(data);
					resultJs = ToolNetRes.result;
					if(resultJs[0].getValue().equalsIgnoreCase("SUCCESS")){
						state = 's';
						handler.obtainMessage(4).sendToTarget();
					}else{
						state = 'w';
						handler.obtainMessage(5).sendToTarget();
					}
					Log.d(TAG,"resultJs[0]"+resultJs[0].getValue());
					break;
				case 'r':
					ToolNetAccess.access(data);
					resultJs = ToolNetRes.result;
					if(resultJs[0].getValue().equalsIgnoreCase("SUCCESS")){
						// The shared result value is cleared, so a later pass does not act on this
						// SUCCESS again.
						resultJs[0].setValue("");
						state = 'p';
						seconds = 60;
					}else{
						state = 'w';
						handler.obtainMessage(1).sendToTarget();
					}
					break;
				// Counts down once per pass, one second apart. Starting at 60, messages with code
				// 2 carry 60 down to 2 in arg1, and the pass that finds 1 sends 3 and goes idle.
				case 'p':
					if (seconds == 1) {
						handler.obtainMessage(3).sendToTarget();
						state = 'w';
					}else{
						handler.obtainMessage(2, seconds--,0).sendToTarget();
					}
					break;
				case 'w':
					synchronized (this) {
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					
				}
				
			}
		}
		public void getCheckCode() {
			try {
				data = ToolNetAccess.getParams(ToolNetRes.sendMsg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			if(state == 'w'){
				synchronized(netThread){
					state = 'r';
					netThread.notify();
				}
			}
			if (state == 'i') {
					state = 'r';
					netThread.start();
			}
		}
		
		public void register() {
			try {
				data = ToolNetAccess.getParams(ToolNetRes.register);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			// Only a waiting thread is woken, and the new 'g' state is what its next pass runs.
			if(state == 'w'){
				synchronized(netThread){
					netThread.notify();
				}
			}
			state = 'g';
			Log.d(TAG,"register state:"+state);
			
		}
		
		public void findPwd() {
			try {
				data = ToolNetAccess.getParams(ToolNetRes.findPassword);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				handler.obtainMessage(1).sendToTarget();
				return;
			}
			if(state == 'w'){
				synchronized(netThread){
					netThread.notify();
				}
			}
			if(state == 'i'){
				netThread.start();
			}
			state = 'g';
			Log.d(TAG,"register state:"+state);
			
		}
		
	}
}
