/*
 * Under Robolectric each location callback only passes its name and arguments to Engine.record;
 * nothing else runs.
 */
package host;

import android.location.Location;

import com.zalsario.zsystem.jni.ZActivityLocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the location callbacks (see Engine).
 */
@Implements(ZActivityLocation.class)
public class ShadowZActivityLocation {

    @Implementation
    protected void onDeviceData(int deviceId, int deviceType, Location location, int satellitesInFix) {
        Engine.record("onDeviceData", deviceId, deviceType, location, satellitesInFix);
    }

    @Implementation
    protected void onDeviceDesc(int deviceId, int deviceType, boolean enabled, boolean supportsAltitude,
            boolean supportsBearing, boolean supportsSpeed) {
        Engine.record("onDeviceDesc", deviceId, deviceType, enabled, supportsAltitude, supportsBearing,
                supportsSpeed);
    }

    @Implementation
    protected void onDeviceStatusChanged(int deviceType, boolean enabled) {
        Engine.record("onDeviceStatusChanged", deviceType, enabled);
    }
}
