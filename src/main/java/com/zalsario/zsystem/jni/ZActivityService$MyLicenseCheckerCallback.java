/*
 * Writes license results straight into the licenseState and errorCode fields of ZActivityService.
 * a() sets state 1 and b() sets state 2, and both reset the code to -1. applicationError sets
 * state 4 and stores the ordinal of the error enum as the code. The single-argument constructor
 * delegates to the private one, whose byte parameter only selects that overload.
 */
package com.zalsario.zsystem.jni;

import com.android.vending.licensing.LicenseCheckerCallback;

class ZActivityService$MyLicenseCheckerCallback implements
    LicenseCheckerCallback {
    private ZActivityService service;

    ZActivityService$MyLicenseCheckerCallback(ZActivityService service) {
        this(service, (byte) 0);
    }

    private ZActivityService$MyLicenseCheckerCallback(ZActivityService service,
        byte ignored) {
        super();
        this.service = service;
    }

    @Override
    public final void a() {
        this.service.licenseState = 1;
        this.service.errorCode = -1;
    }

    @Override
    public final void b() {
        this.service.licenseState = 2;
        this.service.errorCode = -1;
    }

    @Override
    public final void applicationError(LicenseCheckerCallback.ApplicationErrorCode errorCode) {
        this.service.licenseState = 4;
        this.service.errorCode = errorCode.ordinal();
    }
}
