/*
 * Holds what makeRequest queued: the engine's own request id, which is echoed back in the
 * response, the request type, and the data string kept as productId.
 */
package com.zalsario.zsystem.jni;

/**
 * A request that the engine made through makeRequest.
 */
class ZCommerceService$ZCommerceUserRequest {
	final int requestId;
	final ZCommerceService$RequestType requestType;
	final String productId;

	ZCommerceService$ZCommerceUserRequest(int requestId, ZCommerceService$RequestType requestType, String productId) {
		this.requestId = requestId;
		this.requestType = requestType;
		this.productId = productId;
	}
}
