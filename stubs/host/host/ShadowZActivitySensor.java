/*
 * Records the battery callback's arguments and always returns true.
 */
package host;

import com.zalsario.zsystem.jni.ZActivitySensor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the battery callback (see Engine).
 */
@Implements(ZActivitySensor.class)
public class ShadowZActivitySensor extends ShadowZPlatformActivitySensor {

    @Implementation
    protected boolean onBattery(int chargePercent, int charging) {
        Engine.record("onBattery", chargePercent, charging);
        return true;
    }
}
