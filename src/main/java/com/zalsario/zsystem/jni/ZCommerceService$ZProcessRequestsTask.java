package com.zalsario.zsystem.jni;

import android.util.Log;

import java.util.TimerTask;

/**
 * This class performs the actual work of processing requests based on the state of the
 * request queues. Since it both modifies and reads the state of the in-memory queues,
 * it holds the service lock while doing so.
 */
class ZCommerceService$ZProcessRequestsTask extends TimerTask {
	private ZCommerceService service;

	ZCommerceService$ZProcessRequestsTask(ZCommerceService service) {
		this.service = service;
	}

	/**
	 * Main routine to deliver a pending response, start the next user request and
	 * send its queued requests one at a time.
	 */
	@Override
	public void run() {
		// Without a bound market service nothing is sent or delivered; queued user requests stay
		// untouched until a later run finds the service bound.
		if (ZCommerceService.marketService != null) {
			ZCommerceService$ZCommerceResponse response;
			ZCommerceService$ResponseCode code;
			synchronized (ZCommerceService.lock) {
				// Deliver a pending response and finish the current user request
				// if the response belongs to it.
				if (ZCommerceService.pendingResponse != null) {
					ZCommerceService.listener.onRequestCompleted(ZCommerceService.pendingResponse);
					// A null current request also clears the queues, so a stray response never
					// leaves sent requests waiting in pendingRequests.
					if (ZCommerceService.currentUserRequest == null
							|| ZCommerceService.currentUserRequest.requestId == ZCommerceService.pendingResponse.requestId)
					{
						ZCommerceService.currentUserRequest = null;
						ZCommerceService.requestQueue.clear();
						ZCommerceService.pendingRequests.clear();
					}
					ZCommerceService.ack();
				}
				// Only one user request is active at a time; the next is taken only after the
				// previous one was finished above or cleared below.
				if (ZCommerceService.currentUserRequest == null) {
					if (!ZCommerceService.userRequests.isEmpty()) {
						ZCommerceService.currentUserRequest =
								(ZCommerceService$ZCommerceUserRequest) ZCommerceService.userRequests.removeFirst();
						if (ZCommerceService.currentUserRequest.requestType == ZCommerceService$RequestType.PURCHASE) {
							ZCommerceService.requestQueue
									.add(new ZCommerceService$ZCommercePurchaseRequest(service,
											ZCommerceService.currentUserRequest.productId));
						} else {
							ZCommerceService.requestQueue
									.add(new ZCommerceService$ZCommerceRestoreAllRequest(service,
											ZCommerceService$ZCommerceSecurity.generateNonce()));
						}
					}
				}
				// Send queued requests and store them in the pending requests map
				// after they've been sent, stopping at the first failure.
				code = ZCommerceService$ResponseCode.RESULT_OK;
				ZCommerceService$ZCommerceRequest request;
				while ((request = (ZCommerceService$ZCommerceRequest) ZCommerceService.requestQueue.peek()) != null) {
					// The request is dequeued before sending, so a failed send is never retried on
					// the next run.
					ZCommerceService.requestQueue.remove();
					code = request.send();
					if (code != ZCommerceService$ResponseCode.RESULT_OK) {
						break;
					}
					// Only requests that were sent successfully are tracked as pending, keyed by
					// their request id.
					ZCommerceService.pendingRequests.put(request.requestId, request);
				}
				// Reached only after a failed send, which needs a current user request to have
				// queued work; its id and type tag the failure response.
				if (code != ZCommerceService$ResponseCode.RESULT_OK) {
					response = new ZCommerceService$ZCommerceResponse(
							service, ZCommerceService.currentUserRequest.requestId,
							ZCommerceService.currentUserRequest.requestType.ordinal(), code.ordinal(), null);
					// A request could not be sent; report the failure for the
					// current user request and drop its queued work.
					ZCommerceService.listener.onRequestCompleted(response);
					ZCommerceService.ack();
					ZCommerceService.currentUserRequest = null;
					ZCommerceService.requestQueue.clear();
					ZCommerceService.pendingRequests.clear();
				}
			}
		} else {
			Log.e("Z-System", "Not bound to market service.");
		}
	}
}
