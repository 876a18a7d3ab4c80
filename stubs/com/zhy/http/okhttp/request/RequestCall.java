// Stand-in for zhy's OkHttpUtils (com.zhy:okhttputils) RequestCall; not the real library.
// execute() sends the request asynchronously through the shared OkHttpClient and reports the
// outcome on Android's main thread. A call cancelled through cancelTag/cancel reports nothing.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class RequestCall {
    private final OkHttpRequest okHttpRequest;

    public RequestCall(OkHttpRequest okHttpRequest) {
        this.okHttpRequest = okHttpRequest;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        // The id is always 0 here, whereas the library passes the id set through the builder's
        // id().
        final int id = 0;
        Call call = utils.getOkHttpClient().newCall(okHttpRequest.generateRequest());
        // onBefore and onAfter are never called here, unlike in the library's request flow.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(utils, call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(utils, call,
                                new IOException("request failed, response code is: " + response.code()),
                                callback, id);
                        return;
                    }
                    final T result = callback == null ? null : callback.parseNetworkResponse(response, id);
                    if (call.isCanceled() || callback == null) {
                        return;
                    }
                    utils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(utils, call, e, callback, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void deliverError(OkHttpUtils utils, final Call call, final Exception e,
            final Callback<T> callback, final int id) {
        if (call.isCanceled() || callback == null) {
            return;
        }
        utils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
