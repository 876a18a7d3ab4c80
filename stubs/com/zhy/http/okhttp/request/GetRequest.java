// Stand-in for zhy's OkHttpUtils (com.zhy:okhttputils) GET request; not the real library.
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params) {
        super(url, tag, params);
    }

    @Override
    public Request generateRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), valueOf(param.getValue()));
        }
        // No headers are sent, unlike the library, which adds the headers set on the builder.
        return new Request.Builder().url(urlBuilder.build()).tag(tag).get().build();
    }
}
