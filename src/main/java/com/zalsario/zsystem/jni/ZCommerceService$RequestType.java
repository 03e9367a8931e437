package com.zalsario.zsystem.jni;

/**
 * The requests that the engine makes: buy one product, or restore all the purchases made.
 */
public enum ZCommerceService$RequestType {
	PURCHASE,
	RESTORE_ALL;

	/**
	 * Any ordinal other than 0 or 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static ZCommerceService$RequestType fromOrdinal(int ordinal) {
		return values()[ordinal];
	}
}
