/*
 * Base worker thread that posts one encoded request at a time and hands the reply string, or a
 * fixed error text, to a Handler. post encodes the parameters and starts or wakes the thread, and
 * run sends the request while state is 'r'. quit sets 's' and wakes the thread so the loop ends. A
 * non-null reply ends the thread, and a null one leaves it waiting in 'w' for the next post.
 */
package com.welnovik.heydo.net;

import android.os.Handler;

import com.welnovik.heydo.application.Const;
import com.welnovik.heydo.tools.ToolNetAccess;
import com.welnovik.heydo.profile.ApiParam;

import java.io.UnsupportedEncodingException;

public class NetWorkThread extends Thread {
    protected char state = 'i';
    protected byte[] requestData;
    protected Handler handler;

    public NetWorkThread(Handler handler) {
        this.handler = handler;
    }
    @Override
    public void run() {
        while (state != 's') {
            switch (state) {
                case 'r':
                    String result = ToolNetAccess.post(requestData);
                    if(result != null){
                        handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FIN, result).sendToTarget();
                        state = 's';
                        continue;
                    }else{
                        // There is no break here, so after reporting failure control falls through
                        // to the wait below.
                        handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL,"服务器未响应").sendToTarget();
                    }
                default:
                    break;
            }
            synchronized (this) {
                try {
                    state = 'w';
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void quit(){
        synchronized (this) {
            state='s';
            this.notify();
        }
    }

    /**
     * Null params are ignored, and while a request is running only requestData is replaced.
     */
    public void post(ApiParam[] params) {
        if (params != null) {
            try {
                requestData = ToolNetAccess.getParams(params);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                handler.obtainMessage(Const.MSG_LOAD_NETWORKDATA_FAIL,"请求参数出错").sendToTarget();
                return;
            }
            if (state == 'i') {
                state = 'r';
                this.start();
            } else if (state == 'w') {
                synchronized (this) {
                    state = 'r';
                    this.notify();
                }
            }
        }

    }

}
