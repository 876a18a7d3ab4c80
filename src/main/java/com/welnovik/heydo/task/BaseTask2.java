/*
 * Defines the shared shape of the background tasks. run() calls the subclass's execute() and hands
 * its LoginResponse to the listener, or drops the response when no listener was given.
 * createResult() gives each subclass a response already stamped with its taskType() action.
 */
package com.welnovik.heydo.task;

import com.welnovik.heydo.contact.ServiceListener;
import com.welnovik.heydo.service.LoginResponse;

public abstract class BaseTask2 implements Runnable {

    protected ServiceListener listener;

    public BaseTask2(ServiceListener listener) {
        super();
        this.listener = listener;
    }

    public abstract LoginResponse execute();

    protected abstract LoginResponse.Action taskType();

    protected LoginResponse createResult() {
        LoginResponse response = new LoginResponse();
        response.action = taskType();
        return response;
    }

    @Override
    public void run() {
        LoginResponse result = execute();
        if (listener != null) {
            listener.onResult(result);
        }
    }

}
