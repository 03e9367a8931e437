package com.zalsario.zsystem.jni;

/**
 * The billing service's response codes, in the service's order: the ordinal is the number that
 * the service sends.
 */
public enum ZCommerceService$ResponseCode {
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_SERVICE_UNAVAILABLE,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ITEM_UNAVAILABLE,
	RESULT_DEVELOPER_ERROR,
	RESULT_ERROR;

	public static ZCommerceService$ResponseCode fromOrdinal(int ordinal) {
		ZCommerceService$ResponseCode[] values = values();
		// Out-of-range numbers, such as the -1 default of a missing extra, map to RESULT_ERROR
		// instead of throwing.
		return (ordinal < 0 || ordinal >= values.length) ? RESULT_ERROR : values[ordinal];
	}
}
