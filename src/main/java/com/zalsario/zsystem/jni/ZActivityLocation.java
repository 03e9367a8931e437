/*
 * Bridges Android location services to native code. connect stores the requested accuracy and
 * walks the enabled providers; enableProvider then posts an UpdatesRequest to the UI thread for
 * each provider that meets a Criteria built from that accuracy, registering this object as the
 * listener. Fixes, enable and disable events and status changes are mapped to a small provider
 * type by classifyProvider and sent to native callbacks; where an id is sent it is the type plus
 * one. getDeviceCount and getDevice cover every provider, enabled or not, and disconnect removes
 * this listener's updates.
 */
package com.zalsario.zsystem.jni;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class ZActivityLocation implements LocationListener {
	private static String LOG_TAG = "Z-System location";
	/**
	 * Holds this object so UpdatesRequest can register it as the listener.
	 */
	ZActivityLocation self = null;
	private Activity activity = null;
	LocationManager locationManager = null;
	/**
	 * Zero until connect sets it, and read by enableProvider each time a provider is considered.
	 */
	private int accuracy = 0;
	/**
	 * Last provider chosen by enableProvider; each UpdatesRequest copies it when built, so a later
	 * overwrite does not change a request that is already posted.
	 */
	String providerName = "";

	/**
	 * Snapshot of listener, provider name and manager, so the registration can run later on the UI
	 * thread.
	 */
	private static final class UpdatesRequest implements Runnable {
		private ZActivityLocation listener;
		private String providerName;
		private LocationManager locationManager;

		UpdatesRequest(ZActivityLocation location) {
			this.listener = location.self;
			this.providerName = location.providerName;
			this.locationManager = location.locationManager;
		}

		@Override
		public final void run() {
			// Minimum interval of 100 ms and minimum distance of 1 metre between updates.
			this.locationManager.requestLocationUpdates(this.providerName, 100, 1f, this.listener);
		}
	}

	public ZActivityLocation(Activity activity) {
		self = this;
		this.activity = activity;
		this.locationManager = (LocationManager) this.activity
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns 0 for an unknown name or a provider that cannot be found, 1 for GPS or a satellite
	 * or fine-accuracy passive provider, 2 for cell-based sources, and 3 for network-only ones.
	 */
	private int classifyProvider(String name) {

		LocationProvider provider = locationManager.getProvider(name);
		if (provider == null) {
			return 0;
		}

		if (provider.getName().equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			return 1;
		} else if (provider.getName().equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
			// A network provider that needs a network but no cell gives 3; any other network
			// provider gives 2.
			if (provider.requiresNetwork() && !provider.requiresCell()) {
				return 3;
			} else {
				return 2;
			}
		} else if (provider.getName().equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
			if (provider.requiresSatellite()) {
				return 1;
			}
			if (provider.requiresCell()) {
				return 2;
			}
			// ACCURACY_FINE is 1 and ACCURACY_COARSE is 2, so fine gives 1 & 1 = 1 and picks type
			// 1, while coarse gives 2 & 1 = 0 and falls through.
			if ((provider.getAccuracy() & Criteria.ACCURACY_FINE) > 0) {
				return 1;
			}
			// A passive provider with no satellite or cell requirement and no fine accuracy is 2
			// when telephony reports a cell location, and 3 otherwise.
			TelephonyManager telephoneManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephoneManager != null
					&& telephoneManager.getCellLocation() != null) {
				return 2;
			}
			return 3;
		}

		return 0;
	}

	/**
	 * Requests updates only for providers meeting the criteria built from the accuracy passed to
	 * connect; accuracy 2 asks for fine and 1 for coarse.
	 */
	private void enableProvider(String name) {

		boolean enable = false;

		LocationProvider provider = locationManager.getProvider(name);
		if (provider != null) {
			Criteria criteria = new Criteria();
			// Any accuracy other than 1 or 2 leaves the Criteria at its defaults.
			if (this.accuracy == 2) {
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
			} else if (this.accuracy == 1) {
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			}

			if (provider.meetsCriteria(criteria)) {
				enable = true;
			}
		}

		if (enable) {
			Log.i(LOG_TAG, "Enabling provider: " + name);
			// Must be set before UpdatesRequest is constructed, because its constructor copies
			// this field.
			this.providerName = name;
			this.activity.runOnUiThread(new UpdatesRequest(this));
		}
	}

	/**
	 * Returns false only when no LocationManager exists; otherwise true, even if no provider
	 * qualified.
	 */
	public boolean connect(int accuracy) {
		if (this.locationManager == null) {
			return false;
		}

		this.accuracy = accuracy;
		// Only enabled providers are listed here, so disabled ones get a request later through
		// onProviderEnabled.
		List<String> list = this.locationManager.getProviders(true);
		if (list != null) {
			for (int i = 0; i < list.size(); ++i) {
				this.enableProvider(list.get(i));
			}
		} else {
			Log.i(LOG_TAG, "No providers found");
		}
		return true;
	}

	public void disconnect() {
		if (this.locationManager != null) {
			this.locationManager.removeUpdates(this);
		}
	}

	/**
	 * Indexes the same all-providers list that getDeviceCount sizes, so 0 to count-1 are valid
	 * while that list stays the same. The details go to onDeviceDesc; the boolean only reports
	 * whether the provider was found.
	 */
	public boolean getDevice(int deviceIndex) {

		if (locationManager == null) {
			return false;
		}

		List<String> providers = locationManager.getProviders(false);
		if (providers == null) {
			return false;
		}
		if (deviceIndex < 0 || deviceIndex >= providers.size()) {
			return false;
		}

		LocationProvider provider = locationManager
				.getProvider(providers.get(deviceIndex));
		if (provider == null) {
			return false;
		}

		int deviceType = this.classifyProvider(provider.getName());
		// For example, a GPS provider has type 1 and id 2, and an unrecognised one has type 0 and
		// id 1.
		int deviceId = deviceType + 1;
		boolean enabled = locationManager.isProviderEnabled(provider.getName());
		boolean altitude = provider.supportsAltitude();
		boolean bearing = provider.supportsBearing();
		boolean speed = provider.supportsSpeed();

		Log.i(LOG_TAG, "Name : "
				+ provider.getName()
				+ " Satellites: "
				+ (provider.requiresSatellite() ? "yes" : "no")
				+ " Cell: "
				+ (provider.requiresCell() ? "yes" : "no")
				+ " Network: "
				+ (provider.requiresNetwork() ? "yes" : "no"));

		this.onDeviceDesc(deviceId, deviceType, enabled, altitude, bearing,
				speed);
		return true;
	}

	public int getDeviceCount() {
		if (this.locationManager == null) {
			return 0;
		}

		List<String> list = this.locationManager.getProviders(false);
		return list == null ? 0 : list.size();
	}

	native public void onDeviceData(int deviceId, int deviceType,
			Location location, int satellitesInFix);

	native public void onDeviceDesc(int deviceId, int deviceType,
			boolean enabled, boolean supportsAltitude, boolean supportsBearing,
			boolean supportsSpeed);

	native public void onDeviceStatusChanged(int deviceType, boolean enabled);

	@Override
	public void onLocationChanged(Location loc) {
		int deviceType = this.classifyProvider(loc.getProvider());
		int deviceId = deviceType + 1;
		Bundle extras = loc.getExtras();
		int satellitesInFix = 0;
		// Reads the satellites extra when present; otherwise it reports 0.
		if (extras != null && extras.containsKey("satellites")) {
			satellitesInFix = extras.getInt("satellites");
		}
		this.onDeviceData(deviceId, deviceType, loc, satellitesInFix);
	}

	@Override
	public void onProviderDisabled(String provider) {
		int deviceType = this.classifyProvider(provider);

		this.onDeviceStatusChanged(deviceType, false);
	}

	@Override
	public void onProviderEnabled(String provider) {
		int deviceType = this.classifyProvider(provider);

		this.onDeviceStatusChanged(deviceType, true);
		// Gives a provider that is enabled after connect its own update request, as long as it
		// meets the same criteria.
		this.enableProvider(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Only AVAILABLE reports the provider as enabled; every other status reports it as
		// disabled.
		if (status == LocationProvider.AVAILABLE) {
			int deviceType = this.classifyProvider(provider);

			this.onDeviceStatusChanged(deviceType, true);
		} else {
			int deviceType = this.classifyProvider(provider);

			this.onDeviceStatusChanged(deviceType, false);
		}
	}
}
