/*
 * Binds to the billing service and bridges it to the engine, with all shared state held in statics
 * under one lock. makeRequest only queues user requests, and initialize starts a timer task that
 * runs every TASK_PERIOD_MS to work them off. The service's broadcasts come back through the
 * receiver: response codes and verified purchase states become the single pendingResponse for the
 * current user request, and each notification queues a purchase-information request. ack()
 * confirms the ids of a delivered response and clears it. initialize must run before makeRequest,
 * and shutdown drops every queue and pending result.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Client of the Market in-app billing service (version 2). The engine's user requests are queued
 * here and worked off by ZProcessRequestsTask on a timer; the service's broadcasts set the
 * response that the task delivers next.
 */
public class ZCommerceService {
	static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final long TASK_PERIOD_MS = 100;

	/**
	 * Guards the static state below; the connection callbacks, the receiver, makeRequest,
	 * getStatus and shutdown take it, and initialize waits on it for the connection.
	 */
	static final Object lock = new Object();
	static IMarketBillingService marketService = null;
	static ZCommerceService$IZCommerceResponseHandler listener = null;
	/**
	 * Holds at most one response; a later broadcast result overwrites one that has not been
	 * acknowledged yet.
	 */
	static ZCommerceService$ZCommerceResponse pendingResponse = null;
	static String[] pendingNotifyIds = null;
	static ZCommerceService$ZCommerceUserRequest currentUserRequest = null;
	static final LinkedList<ZCommerceService$ZCommerceUserRequest> userRequests = new LinkedList<ZCommerceService$ZCommerceUserRequest>();
	static final LinkedList<ZCommerceService$ZCommerceRequest> requestQueue = new LinkedList<ZCommerceService$ZCommerceRequest>();
	/**
	 * Looked up by the REQUEST_ID that the service returned from send(); responseCodeReceived
	 * removes the entry when its RESPONSE_CODE broadcast arrives.
	 */
	static final HashMap<Long, ZCommerceService$ZCommerceRequest> pendingRequests = new HashMap<Long, ZCommerceService$ZCommerceRequest>();
	private static boolean billingSupported = false;
	/**
	 * Static so that the static ack() has an instance whose package name goes into
	 * CONFIRM_NOTIFICATIONS; it is set on each connection.
	 */
	private static ZCommerceService boundService = null;

	private Activity activity = null;
	private Timer timer = null;
	private boolean bound = false;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			synchronized (lock) {
				marketService = IMarketBillingService.Stub.asInterface(binder);
				boundService = ZCommerceService.this;
				// Checked once per connection, synchronously over the binder while the lock is
				// held; any code other than RESULT_OK, including the RESULT_SERVICE_UNAVAILABLE
				// that send() returns on a RemoteException, leaves billing unsupported.
				billingSupported = new ZCommerceService$ZCommerceRequest(ZCommerceService.this,
						"CHECK_BILLING_SUPPORTED").send() == ZCommerceService$ResponseCode.RESULT_OK;
				// Wakes initialize when it is waiting on an engine thread.
				lock.notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (lock) {
				// Until the service reconnects, getStatus reports RESULT_BILLING_UNAVAILABLE.
				marketService = null;
				billingSupported = false;
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			synchronized (lock) {
				if (ACTION_RESPONSE_CODE.equals(action)) {
					// A missing response_code extra reads as -1, which fromOrdinal maps to
					// RESULT_ERROR.
					responseCodeReceived(intent.getLongExtra("request_id", -1),
							ZCommerceService$ResponseCode.fromOrdinal(intent.getIntExtra("response_code", -1)));
				} else if (ACTION_NOTIFY.equals(action)) {
					// Each notification asks for its purchase information with a fresh nonce that
					// is remembered, so verifyPurchase accepts only the answer to a nonce that was
					// asked for; the request is only queued here, not sent on the receiver's
					// thread.
					requestQueue.add(new ZCommerceService$ZCommerceNotificationsRequest(ZCommerceService.this,
							"GET_PURCHASE_INFORMATION", ZCommerceService$ZCommerceSecurity.generateNonce(),
							new String[] { intent.getStringExtra("notification_id") }));
				} else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
					String signedData = intent.getStringExtra("inapp_signed_data");
					// Needs the handler set by initialize; a null key, missing data or signature,
					// a signature that doesn't match or an unknown nonce all give null ids.
					String[] ids = ZCommerceService$ZCommerceSecurity.verifyPurchase(listener.getBase64PublicKey(),
							signedData, intent.getStringExtra("inapp_signature"));
					if (ids != null) {
						setPendingResponse(ZCommerceService$ResponseCode.RESULT_OK, signedData);
						// setPendingResponse clears pendingNotifyIds, so the ids are stored after
						// it; ack() later confirms exactly these.
						pendingNotifyIds = ids;
					} else {
						setPendingResponse(ZCommerceService$ResponseCode.RESULT_ERROR, null);
					}
				}
			}
		}
	};

	String getPackageName() {
		return activity == null ? null : activity.getPackageName();
	}

	private void responseCodeReceived(long requestId, ZCommerceService$ResponseCode code) {
		ZCommerceService$ZCommerceRequest request = pendingRequests.remove(requestId);
		// Codes for ids not in the map, such as ones already answered or dropped by shutdown,
		// change nothing.
		if (request == null) {
			return;
		}
		// A refusal ends the current user request; a restore-all ends with its RESULT_OK.
		if (code != ZCommerceService$ResponseCode.RESULT_OK || request instanceof ZCommerceService$ZCommerceRestoreAllRequest) {
			setPendingResponse(code, null);
		}
	}

	private void setPendingResponse(ZCommerceService$ResponseCode code, String data) {
		ZCommerceService$ZCommerceUserRequest user = currentUserRequest;
		// Without a current user request the response carries request id -1 and the PURCHASE type,
		// for example when a purchase state arrives while no user request is in progress.
		pendingResponse = new ZCommerceService$ZCommerceResponse(this, user == null ? -1 : user.requestId,
				(user == null ? ZCommerceService$RequestType.PURCHASE : user.requestType).ordinal(), code.ordinal(), data);
		pendingNotifyIds = null;
	}

	/**
	 * Confirms the notifications of the response just delivered, then clears it.
	 */
	static void ack() {
		// The confirmation is sent synchronously on the caller's thread and only while a service
		// is bound; its response code is not checked, and the ids and response are cleared either
		// way.
		if (pendingNotifyIds != null && pendingNotifyIds.length > 0 && marketService != null) {
			new ZCommerceService$ZCommerceNotificationsRequest(boundService, "CONFIRM_NOTIFICATIONS", 0, pendingNotifyIds).send();
		}
		pendingNotifyIds = null;
		pendingResponse = null;
	}

	public ZCommerceService$ResponseCode initialize(Activity activity, ZCommerceService$IZCommerceResponseHandler handler) {
		this.activity = activity;
		listener = handler;

		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_RESPONSE_CODE);
		filter.addAction(ACTION_NOTIFY);
		filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
		activity.registerReceiver(receiver, filter);

		try {
			// setPackage limits the bind to the store's package; a SecurityException is treated
			// like a failed bind.
			bound = activity.bindService(new Intent(BIND_ACTION).setPackage("com.android.vending"), connection,
					Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			bound = false;
		}
		if (!bound) {
			Log.e("Z-System", "Could not bind to the market service");
		} else if (Looper.myLooper() != Looper.getMainLooper()) {
			// The connection arrives on the main thread: the engine's thread waits for it a while.
			synchronized (lock) {
				// Waits at most 5 s in 100 ms steps; after a timeout or interrupt initialize still
				// goes on and returns RESULT_OK because the bind succeeded, while getStatus
				// reports unavailable until the connection arrives.
				long end = System.currentTimeMillis() + 5000;
				while (marketService == null && System.currentTimeMillis() < end) {
					try {
						lock.wait(100);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}

		// The timer starts even when binding failed, so makeRequest keeps accepting requests after
		// a failed bind.
		timer = new Timer("ZCommerceService");
		timer.schedule(new ZCommerceService$ZProcessRequestsTask(this), TASK_PERIOD_MS, TASK_PERIOD_MS);
		return bound ? ZCommerceService$ResponseCode.RESULT_OK : ZCommerceService$ResponseCode.RESULT_SERVICE_UNAVAILABLE;
	}

	/**
	 * Needs both a live binder and a passed CHECK_BILLING_SUPPORTED; for example, a connected
	 * service that refused the check gives RESULT_BILLING_UNAVAILABLE.
	 */
	public ZCommerceService$ResponseCode getStatus() {
		synchronized (lock) {
			return (marketService != null && billingSupported) ? ZCommerceService$ResponseCode.RESULT_OK
					: ZCommerceService$ResponseCode.RESULT_BILLING_UNAVAILABLE;
		}
	}

	public ZCommerceService$ResponseCode makeRequest(ZCommerceService$RequestType requestType, int requestId, String data) {
		// A null timer, before initialize or after shutdown, rejects the request; otherwise the
		// request is only queued and RESULT_OK means accepted, not completed.
		if (timer == null) {
			return ZCommerceService$ResponseCode.RESULT_SERVICE_UNAVAILABLE;
		}
		synchronized (lock) {
			userRequests.add(new ZCommerceService$ZCommerceUserRequest(requestId, requestType, data));
		}
		return ZCommerceService$ResponseCode.RESULT_OK;
	}

	public void shutdown() {
		// A second call, or a call without initialize, returns at once because the timer is null.
		if (timer == null) {
			return;
		}
		// Cancelling first means no further task runs are scheduled before the receiver and the
		// connection are released.
		timer.cancel();
		timer = null;
		activity.unregisterReceiver(receiver);
		if (bound) {
			bound = false;
			activity.unbindService(connection);
		}
		synchronized (lock) {
			marketService = null;
			billingSupported = false;
			// Requests that the stopped service can no longer answer are dropped.
			currentUserRequest = null;
			userRequests.clear();
			requestQueue.clear();
			pendingRequests.clear();
			pendingResponse = null;
			pendingNotifyIds = null;
		}
		activity = null;
	}
}
