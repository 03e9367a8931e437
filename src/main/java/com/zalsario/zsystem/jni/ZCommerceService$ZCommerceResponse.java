package com.zalsario.zsystem.jni;

/**
 * The result of a user request, as the engine receives it.
 */
public class ZCommerceService$ZCommerceResponse {
	/**
	 * requestType and responseCode hold the ordinals of RequestType and ResponseCode.
	 */
	public final int requestId;
	public final int requestType;
	public final int responseCode;
	public final String data;

	ZCommerceService$ZCommerceResponse(ZCommerceService service, int requestId, int requestType, int responseCode, String data) {
		this.requestId = requestId;
		this.requestType = requestType;
		this.responseCode = responseCode;
		this.data = data;
	}
}
