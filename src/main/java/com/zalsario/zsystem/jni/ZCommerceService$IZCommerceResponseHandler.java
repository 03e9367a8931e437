package com.zalsario.zsystem.jni;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Receives the results of the commerce service's requests.
 */
public interface ZCommerceService$IZCommerceResponseHandler {
	/**
	 * Key that verifyPurchase checks the service's signed purchase data with.
	 */
	String getBase64PublicKey();

	void onRequestCompleted(ZCommerceService$ZCommerceResponse response);

	/**
	 * Called with the checkout intent of a purchase request that the service accepted.
	 */
	boolean launchIntentSender(PendingIntent pendingIntent, Intent fillInIntent);
}
