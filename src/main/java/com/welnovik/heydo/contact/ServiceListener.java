/*
 * Callback that receives a LoginResponse through onResult.
 */
package com.welnovik.heydo.contact;

import com.welnovik.heydo.service.LoginResponse;

public interface ServiceListener {
	public void onResult(LoginResponse resp);
}
