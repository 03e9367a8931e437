package com.zalsario.zsystem.jni;

import android.location.LocationManager;

/**
 * Captures listener, provider name and manager at construction so the UI thread uses the values
 * current when enableProvider ran.
 */
final class ZActivityLocation$1 implements Runnable {
	private ZActivityLocation outer;
	private ZActivityLocation listener;
    private String providerName;
    private LocationManager locationManager;

    ZActivityLocation$1(ZActivityLocation location) {
        super();
        this.outer = location;
        this.listener = this.outer.self;
        this.providerName = this.outer.providerName;
        this.locationManager = this.outer.locationManager;
    }

    @Override
    public final void run() {
        // Minimum 100 ms and 1 metre between updates.
        this.locationManager.requestLocationUpdates(this.providerName, 100, 1f, this.listener);
    }
}
