// Stand-in for zhy's OkHttpUtils (com.zhy:okhttputils) request base; not the real library.
package com.zhy.http.okhttp.request;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequest {
    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params) {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        this.url = url;
        this.tag = tag;
        this.params = new LinkedHashMap<>(params);
    }

    public RequestCall build() {
        return new RequestCall(this);
    }

    /** The OkHttp request to send; invalid URLs throw IllegalArgumentException. */
    public abstract Request generateRequest();

    /** A null value is sent as an empty one. */
    protected static String valueOf(String value) {
        return value == null ? "" : value;
    }
}
