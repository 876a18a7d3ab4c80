package com.welnovik.heydo.listener;

import com.welnovik.heydo.net.HdHttpResponse;

/**
 * HTTP返回消息接口
 */
public interface HdHttpResponseListener {
	/**
	 * The single callback through which each HdHttpResponse is delivered.
	 */
	void onHttpResponse(HdHttpResponse response) ;
}
