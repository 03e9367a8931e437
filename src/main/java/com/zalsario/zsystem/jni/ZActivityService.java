/*
 * Wraps the licensing library for native callers. The constructor stores the keys and creates the
 * callback. initialize builds a LicenseChecker whose ServerManagedPolicy is keyed by the salt, the
 * package name and the device's ANDROID_ID, then starts a check. performCheck sets the state to 0
 * before calling checkAccess, so callers poll getLicenseState until the callback changes it to 1,
 * 2 or 4.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public class ZActivityService {

	private static String LOG_TAG = "Z-System service";
	// Replace with the application's own salt bytes
	private static final byte[] obfuscationSalt = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	private LicenseCheckerCallback callback = null;
	private LicenseChecker checker = null;
	private Activity activity = null;

	// State set by the license callback; 0 while a check is running
	int licenseState = 1;
	/**
	 * -1 means no error; otherwise it holds the ordinal stored by applicationError.
	 */
	int errorCode = -1;

	private String publicKey = null;
	private String secondaryKey = null;

	public ZActivityService(String publicKey, String secondaryKey) {
		this.callback = new ZActivityService$MyLicenseCheckerCallback(this);
		this.publicKey = publicKey;
		this.secondaryKey = secondaryKey;
	}

	/**
	 * checker is null until initialize runs, so initialize must be called first.
	 */
	public final void checkLicense() {
		this.checker.a();
	}

	public final void initialize(Activity activity) {
		this.activity = activity;

		// Calculate a unique identifier for this device
		String payløad = Settings.Secure.getString(
				this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);

		this.checker = new LicenseChecker(
				this.activity,
				new ServerManagedPolicy(this.activity, new AESObfuscator(
						obfuscationSalt, this.activity.getPackageName(),
						payløad)), this.publicKey);

		performCheck();
	}

	public final void performCheck() {
		this.errorCode = -1;
		this.licenseState = 0;

		// The result comes back through the callback, which overwrites both fields.
		this.checker.checkAccess(this.callback);
	}

	public final int getLicenseState() {
		return licenseState;
	}

	public final int getErrorCode() {
		return errorCode;
	}
}
