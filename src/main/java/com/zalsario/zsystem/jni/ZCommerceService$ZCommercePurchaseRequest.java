/*
 * Asks the service to buy one product id and, once the service accepts the request, hands the
 * returned pending intent to the shared listener with an empty fill-in intent.
 */
package com.zalsario.zsystem.jni;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

/**
 * REQUEST_PURCHASE: the service answers with the checkout page's intent, which the listener
 * launches.
 */
class ZCommerceService$ZCommercePurchaseRequest extends ZCommerceService$ZCommerceRequest {
	private final String productId;

	ZCommerceService$ZCommercePurchaseRequest(ZCommerceService service, String productId) {
		super(service, "REQUEST_PURCHASE");
		this.productId = productId;
	}

	@Override
	protected void addParams(Bundle request) {
		request.putString("ITEM_ID", productId);
	}

	@Override
	protected void responseReceived(Bundle response) {
		// Runs only after send() saw RESULT_OK; without a PURCHASE_INTENT nothing is launched and
		// no error is reported from here.
		PendingIntent purchaseIntent = response.getParcelable("PURCHASE_INTENT");
		if (purchaseIntent != null) {
			ZCommerceService.listener.launchIntentSender(purchaseIntent, new Intent());
		}
	}
}
