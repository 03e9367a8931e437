/*
 * Accelerometer and compass values are only recorded, and both return true.
 */
package host;

import com.zalsario.zsystem.jni.ZPlatformActivitySensor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the sensor callbacks (see Engine).
 */
@Implements(ZPlatformActivitySensor.class)
public class ShadowZPlatformActivitySensor {

    @Implementation
    protected boolean onAccelerometer(float x, float y, float z) {
        Engine.record("onAccelerometer", x, y, z);
        return true;
    }

    @Implementation
    protected boolean onCompass(float heading, float x, float y, float z, int accuracy) {
        Engine.record("onCompass", heading, x, y, z, accuracy);
        return true;
    }
}
