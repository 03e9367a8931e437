package com.zalsario.zsystem.jni;

import android.os.Bundle;

/**
 * RESTORE_TRANSACTIONS: the service answers with the purchases made, as PURCHASE_STATE_CHANGED.
 */
class ZCommerceService$ZCommerceRestoreAllRequest extends ZCommerceService$ZCommerceRequest {
	private final long nonce;

	ZCommerceService$ZCommerceRestoreAllRequest(ZCommerceService service, long nonce) {
		super(service, "RESTORE_TRANSACTIONS");
		this.nonce = nonce;
	}

	@Override
	protected void addParams(Bundle request) {
		// Always sent, because verifyPurchase accepts signed data only with a nonce that
		// generateNonce issued.
		request.putLong("NONCE", nonce);
	}
}
