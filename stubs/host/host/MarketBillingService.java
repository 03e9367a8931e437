/*
 * Imitates the in-app billing service that a test binds through install. sendBillingRequest
 * records each request and answers with a response code and request id. It posts the
 * RESPONSE_CODE, IN_APP_NOTIFY and PURCHASE_STATE_CHANGED broadcasts to the main looper, so they
 * arrive only once that looper runs. Purchases are kept as orders and signed with the key from
 * completePurchases, while refuse and failNextRequest make chosen requests fail.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Market billing service's stand-in (a bound service of another app), answering
 * sendBillingRequest as version 2 of the service does and sending its broadcasts to the app after
 * each request. It answers unpaid: a purchase is cancelled by the user unless a test's own call
 * (completePurchases) makes purchases go through, signed with the key that the test hands in. It
 * holds no key of its own.
 */
public final class MarketBillingService extends IMarketBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final ComponentName CHECKOUT = new ComponentName("com.android.vending",
            "com.android.vending.billing.CheckoutActivity");

    private final Application app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Bundle> requests = new ArrayList<>();
    private final Map<String, Integer> refusals = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<String> confirmed = new ArrayList<>();
    private PrivateKey signingKey = null;
    private boolean failNext = false;
    private long lastRequestId = 0;

    private MarketBillingService(Application app) {
        this.app = app;
    }

    /** Installs the service on the device: binding its action reaches it. */
    public static MarketBillingService install(Application app) {
        MarketBillingService service = new MarketBillingService(app);
        PackageInfo market = new PackageInfo();
        market.packageName = CHECKOUT.getPackageName();
        market.applicationInfo = new ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(app.getPackageManager()).installPackage(market);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(CHECKOUT);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), service);
        return service;
    }

    /** The test's own call: purchases go through, and their data is signed with this key. */
    public synchronized void completePurchases(PrivateKey key) {
        signingKey = key;
    }

    /** The test's own call: the service answers that request with this code. */
    public synchronized void refuse(String method, int responseCode) {
        refusals.put(method, responseCode);
    }

    /** The test's own call: the next request fails as a dead service does. */
    public synchronized void failNextRequest() {
        failNext = true;
    }

    public synchronized List<Bundle> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized List<String> confirmedNotifications() {
        return new ArrayList<>(confirmed);
    }

    @Override
    public synchronized Bundle sendBillingRequest(Bundle request) throws RemoteException {
        if (failNext) {
            failNext = false;
            throw new RemoteException("billing service died");
        }
        requests.add(request);
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        Integer refused = refusals.get(method);
        if (refused != null) {
            response.putInt("RESPONSE_CODE", refused);
            return response;
        }
        response.putInt("RESPONSE_CODE", RESULT_OK);
        if ("CHECK_BILLING_SUPPORTED".equals(method)) {
            return response;
        }
        long id = ++lastRequestId;
        response.putLong("REQUEST_ID", id);
        if ("REQUEST_PURCHASE".equals(method)) {
            // DEVELOPER_PAYLOAD is never read, so orders here have no developerPayload, whereas
            // the real service returns a payload sent with the purchase in its order data.
            String product = request.getString("ITEM_ID");
            Intent checkout = new Intent().setComponent(CHECKOUT).putExtra("ITEM_ID", product);
            response.putParcelable("PURCHASE_INTENT",
                    PendingIntent.getActivity(app, (int) id, checkout, PendingIntent.FLAG_IMMUTABLE));
            // Unlike the real service, which waits for the user to finish the checkout activity
            // that PURCHASE_INTENT starts, the outcome is broadcast at once: cancelled while no
            // key is set, paid otherwise.
            if (signingKey == null) {
                responseCode(packageName, id, RESULT_USER_CANCELED);
            } else {
                responseCode(packageName, id, RESULT_OK);
                String notificationId = "notification-" + id;
                orders.add(order(notificationId, "order-" + id, packageName, product));
                broadcast(packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY")
                        .putExtra("notification_id", notificationId));
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method)) {
            responseCode(packageName, id, RESULT_OK);
            List<String> ids = List.of(request.getStringArray("NOTIFY_IDS"));
            purchaseStateChanged(packageName, request.getLong("NONCE"), ids);
        } else if ("RESTORE_TRANSACTIONS".equals(method)) {
            responseCode(packageName, id, RESULT_OK);
            if (!orders.isEmpty()) {
                purchaseStateChanged(packageName, request.getLong("NONCE"), null);
            }
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            confirmed.addAll(List.of(request.getStringArray("NOTIFY_IDS")));
            responseCode(packageName, id, RESULT_OK);
        } else {
            response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
        }
        return response;
    }

    private static JSONObject order(String notificationId, String orderId, String packageName, String product) {
        try {
            return new JSONObject().put("notificationId", notificationId).put("orderId", orderId)
                    .put("packageName", packageName).put("productId", product)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The orders with those notification ids (all when null), signed, with the nonce. */
    private void purchaseStateChanged(String packageName, long nonce, List<String> notificationIds) {
        try {
            JSONArray list = new JSONArray();
            for (JSONObject order : orders) {
                if (notificationIds == null || notificationIds.contains(order.getString("notificationId"))) {
                    list.put(order);
                }
            }
            String data = new JSONObject().put("nonce", nonce).put("orders", list).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(data.getBytes("UTF-8"));
            broadcast(packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
                    .putExtra("inapp_signed_data", data)
                    .putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void responseCode(String packageName, long requestId, int code) {
        broadcast(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
                .putExtra("request_id", requestId).putExtra("response_code", code));
    }

    /** Sends a broadcast to the app after the request has returned, as the service does. */
    private void broadcast(String packageName, Intent intent) {
        intent.setPackage(packageName);
        main.post(() -> app.sendBroadcast(intent));
    }
}
