package com.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback (stubs/: the licence server is not to be had).
 * a() reports a licensed application, b() an unlicensed one.
 */
public interface LicenseCheckerCallback {

    enum ApplicationErrorCode {
        INVALID_PACKAGE_NAME, NON_MATCHING_UID, NOT_MARKET_MANAGED, CHECK_IN_PROGRESS,
        INVALID_PUBLIC_KEY, MISSING_PERMISSION
    }

    void a();

    void b();

    void applicationError(ApplicationErrorCode errorCode);
}
