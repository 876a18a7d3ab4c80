/*
 * Callback that hands an HttpResponse to the implementer through onResult.
 */
package com.welnovik.heydo.contact;

import com.welnovik.heydo.network.HttpResponse;

//自己实现该回调
public interface ResultCallback {
    public void onResult(HttpResponse response);
}
