/*
 * Each input callback only passes its name and arguments to Engine.record and always returns true,
 * whatever the key, touch, trackball or joystick event.
 */
package host;

import com.zalsario.zsystem.jni.ZPlatformActivityInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the input callbacks: each is recorded and handled (see Engine).
 */
@Implements(ZPlatformActivityInput.class)
public class ShadowZPlatformActivityInput {

    @Implementation
    protected boolean onKeyDown(int modifiers, int deviceId, int keyCode, int repeatCount) {
        Engine.record("onKeyDown", modifiers, deviceId, keyCode, repeatCount);
        return true;
    }

    @Implementation
    protected boolean onKeyUp(int modifiers, int deviceId, int keyCode, int repeatCount, int unicodeChar) {
        Engine.record("onKeyUp", modifiers, deviceId, keyCode, repeatCount, unicodeChar);
        return true;
    }

    @Implementation
    protected boolean onTouchDown(int id, int x, int y, int type, float pressure) {
        Engine.record("onTouchDown", id, x, y, type, pressure);
        return true;
    }

    @Implementation
    protected boolean onTouchMove(int id, int x, int y, int type, float pressure) {
        Engine.record("onTouchMove", id, x, y, type, pressure);
        return true;
    }

    @Implementation
    protected boolean onTouchUp(int id, int x, int y, int type, float pressure, int deviceIdToClear) {
        Engine.record("onTouchUp", id, x, y, type, pressure, deviceIdToClear);
        return true;
    }

    @Implementation
    protected boolean onTrackballMove(int id, float x, float y) {
        Engine.record("onTrackballMove", id, x, y);
        return true;
    }

    @Implementation
    protected boolean onJoystick(int id, float x, float y, float z, float rz, float povX, float povY) {
        Engine.record("onJoystick", id, x, y, z, rz, povX, povY);
        return true;
    }
}
