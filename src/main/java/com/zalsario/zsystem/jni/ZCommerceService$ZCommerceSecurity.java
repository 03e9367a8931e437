package com.zalsario.zsystem.jni;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Nonces for the requests that ask for purchase data, and the check of the data that the
 * service signs.
 */
class ZCommerceService$ZCommerceSecurity {
	private static final SecureRandom random = new SecureRandom();
	/**
	 * Nonces handed out and not yet seen in verified data. Guarded by its own monitor, not by
	 * ZCommerceService.lock.
	 */
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	static long generateNonce() {
		long nonce;
		synchronized (knownNonces) {
			do {
				nonce = random.nextLong();
			} while (nonce == 0 || !knownNonces.add(nonce));
		}
		return nonce;
	}

	/**
	 * Checks the signature of signedData with the given X.509 key (base64) and that its nonce was
	 * asked for. Returns the notification ids of its orders, or null when the data fails.
	 */
	static String[] verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (base64PublicKey == null || signedData == null || signature == null) {
			Log.e("Z-System", "Purchase data or key missing");
			return null;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			// The signature covers the exact UTF-8 bytes of signedData, so it is checked before
			// the JSON is parsed.
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				Log.e("Z-System", "Purchase signature does not match");
				return null;
			}
			JSONObject json = new JSONObject(signedData);
			synchronized (knownNonces) {
				// Removing consumes the nonce, so the same signed data passes once. A missing
				// nonce reads as 0, which is never issued.
				if (!knownNonces.remove(json.optLong("nonce"))) {
					Log.e("Z-System", "Purchase nonce was not asked for");
					return null;
				}
			}
			ArrayList<String> ids = new ArrayList<String>();
			JSONArray orders = json.optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++) {
				// Orders without a notificationId are skipped. No orders gives an empty array, not
				// null.
				String id = orders.getJSONObject(i).optString("notificationId", null);
				if (id != null) {
					ids.add(id);
				}
			}
			return ids.toArray(new String[ids.size()]);
		} catch (Exception e) {
			Log.e("Z-System", "Purchase data can't be verified: " + e);
			return null;
		}
	}
}
