// Stand-in for zhy's OkHttpUtils (com.zhy:okhttputils) callback base; not the real library.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the result; runs on OkHttp's thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Called on the main thread when the request failed or the status was not 2xx. */
    public abstract void onError(Call call, Exception e, int id);

    /** Called on the main thread with the parsed result. */
    public abstract void onResponse(T response, int id);
}
