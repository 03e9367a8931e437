package host;

import com.zalsario.zsystem.jni.ZActivityShutdownReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the shutdown callback (see Engine).
 */
@Implements(ZActivityShutdownReceiver.class)
public class ShadowZActivityShutdownReceiver {

    @Implementation
    protected void onShutdown() {
        Engine.record("onShutdown");
    }
}
