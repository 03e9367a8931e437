package com.zalsario.zsystem.jni;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the billing service. send() keeps the request id that the service gives it.
 */
class ZCommerceService$ZCommerceRequest {
	protected final ZCommerceService service;
	private final String method;
	/**
	 * Stays -1 until the service answers; send() also stores -1 when the answer carries no id.
	 */
	long requestId = -1;

	ZCommerceService$ZCommerceRequest(ZCommerceService service, String method) {
		this.service = service;
		this.method = method;
	}

	/** Adds the request's own parameters. */
	protected void addParams(Bundle request) {
	}

	/** Handles the service's answer to a request that it accepted. */
	protected void responseReceived(Bundle response) {
	}

	/**
	 * Needs marketService set. Returns the mapped response code, or RESULT_SERVICE_UNAVAILABLE
	 * when the remote call fails.
	 */
	ZCommerceService$ResponseCode send() {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 2);
		request.putString("PACKAGE_NAME", service.getPackageName());
		// Subclass parameters go in last, after the keys every request carries.
		addParams(request);
		try {
			Bundle response = ZCommerceService.marketService.sendBillingRequest(request);
			ZCommerceService$ResponseCode code = ZCommerceService$ResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE"));
			requestId = response.getLong("REQUEST_ID", -1);
			if (code == ZCommerceService$ResponseCode.RESULT_OK) {
				// Only an accepted request's answer is handled; the code is returned either way.
				responseReceived(response);
			}
			return code;
		} catch (RemoteException e) {
			Log.e("Z-System", method + " failed: " + e);
			return ZCommerceService$ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		}
	}
}
