/*
 * Fills the request bundle for a purchase-information or notification-confirmation call, after the
 * parent send() has put in the method, API version and package name.
 */
package com.zalsario.zsystem.jni;

import android.os.Bundle;

/**
 * GET_PURCHASE_INFORMATION (with a nonce) or CONFIRM_NOTIFICATIONS for the given notification
 * ids.
 */
class ZCommerceService$ZCommerceNotificationsRequest extends ZCommerceService$ZCommerceRequest {
	private final long nonce;
	private final String[] notifyIds;

	ZCommerceService$ZCommerceNotificationsRequest(ZCommerceService service, String method, long nonce, String[] notifyIds) {
		super(service, method);
		this.nonce = nonce;
		this.notifyIds = notifyIds;
	}

	@Override
	protected void addParams(Bundle request) {
		// A zero nonce leaves NONCE out of the bundle, which is how ack() sends
		// CONFIRM_NOTIFICATIONS; generateNonce never returns zero.
		if (nonce != 0) {
			request.putLong("NONCE", nonce);
		}
		request.putStringArray("NOTIFY_IDS", notifyIds);
	}
}
