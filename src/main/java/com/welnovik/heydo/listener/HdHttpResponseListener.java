package com.welnovik.heydo.listener;

import com.welnovik.heydo.network.HttpResponse;

/**
 * HTTP返回消息接口
 */
public interface HdHttpResponseListener {
	/**
	 * The single callback through which each HttpResponse is delivered.
	 */
	void onHttpResponse(HttpResponse response) ;
}
