// Stand-in for zhy's OkHttpUtils (com.zhy:okhttputils) form POST request; not the real library.
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormRequest extends OkHttpRequest {

    public PostFormRequest(String url, Object tag, Map<String, String> params) {
        super(url, tag, params);
    }

    @Override
    public Request generateRequest() {
        // This is always a plain form body, whereas the library switches to multipart once files
        // are added.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), valueOf(param.getValue()));
        }
        return new Request.Builder().url(url).tag(tag).post(body.build()).build();
    }
}
