/*
 * Holds the outcome of one HTTP request: its url, retry count, status code, body text, request and
 * response headers, and an error code. The url is required and fixed at construction. The other
 * fields are set by callers through setters. The CODE_ constants are values for those codes.
 */
package com.welnovik.heydo.network;

import org.apache.http.Header;

public class HttpResponse {

	/**
	 * 请求转发时IO异常造成网络连接失败
	 */
	public static final int CODE_IO_ERROR = -2;
	
	/**
	 * 请求成功
	 */
	public static final int CODE_OK = 0;
	/**
	 * 未知错误
	 */
	public static final int CODE_UNKNOWN = -100;

	// 重试次数
	private int retryCount;

	// 返回code
	private int responseCode;

	// 返回响应内容
	private String body;

	// 请求url
	private String url;

	private Header[] requestHeaders;

	private Header[] responseHeaders;
	
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public HttpResponse(String url) {
		// A null url is rejected here with NullPointerException, so getUrl never returns null.
		if (url == null)
			throw new NullPointerException("params non-null");

		this.url = url;
		// Starting values: no retries, response and error code -1 until a result is stored, and an
		// empty body, so getBody never returns null unless null is set.
		retryCount = 0;
		responseCode = -1;
		body = "";
		errorCode = -1;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public Header[] getRequestHeaders() {
		return requestHeaders;
	}

	public void setRequestHeaders(Header[] requestHeaders) {
		this.requestHeaders = requestHeaders;
	}

	public Header[] getResponseHeaders() {
		return responseHeaders;
	}

	public void setResponseHeaders(Header[] responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

}
