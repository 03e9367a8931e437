/*
 * Under Robolectric the activity's JNI_ methods run here instead: each passes its name and
 * arguments to Engine.record, JNI_InitializeActivity returns a handle from Engine.newHandle,
 * JNI_onCreate hands its saved state to Engine.keepState and installs a new ZActivityInput, and
 * JNI_onSaveInstanceState returns Engine.state for the handle.
 */
package host;

import android.content.res.AssetManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;

import com.zalsario.zsystem.jni.ZActivityInput;
import com.zalsario.zsystem.jni.ZPlatformActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The engine's stand-in for ZPlatformActivity's native methods (see Engine).
 */
@Implements(ZPlatformActivity.class)
public class ShadowZPlatformActivity extends ShadowActivity {

    @RealObject
    private ZPlatformActivity activity;

    @Implementation
    protected int JNI_InitializeActivity(String appDataPath, String appStoragePath, String packageName,
            String systemActivityName, String appName, String platformPluginName, String nativeLibraryPath,
            AssetManager assets) {
        int handle = Engine.newHandle();
        Engine.record("JNI_InitializeActivity", appDataPath, appStoragePath, packageName, systemActivityName,
                appName, platformPluginName, nativeLibraryPath, handle);
        return handle;
    }

    @Implementation
    protected void JNI_TerminateActivity(int handle) {
        Engine.record("JNI_TerminateActivity", handle);
    }

    @Implementation
    protected byte[] JNI_onSaveInstanceState(int handle) {
        Engine.record("JNI_onSaveInstanceState", handle);
        return Engine.state(handle);
    }

    @Implementation
    protected void JNI_onConfigurationChanged(int handle) {
        Engine.record("JNI_onConfigurationChanged", handle);
    }

    /** As the engine does here: creates the activity's input and hands it over. */
    @Implementation
    protected void JNI_onCreate(int handle, byte[] savedState, int savedStateSize) {
        Engine.record("JNI_onCreate", handle, savedState, savedStateSize);
        Engine.keepState(handle, savedState);
        activity.setActivityInput(new ZActivityInput(activity));
    }

    @Implementation
    protected void JNI_onDestroy(int handle) {
        Engine.record("JNI_onDestroy", handle);
    }

    @Implementation
    protected void JNI_onLayoutChanged(int handle, int viewX, int viewY, int viewWidth, int viewHeight) {
        Engine.record("JNI_onLayoutChanged", handle, viewX, viewY, viewWidth, viewHeight);
    }

    @Implementation
    protected void JNI_onLowMemory(int handle) {
        Engine.record("JNI_onLowMemory", handle);
    }

    @Implementation
    protected void JNI_onPause(int handle) {
        Engine.record("JNI_onPause", handle);
    }

    @Implementation
    protected void JNI_onResume(int handle) {
        Engine.record("JNI_onResume", handle);
    }

    @Implementation
    protected void JNI_onStart(int handle) {
        Engine.record("JNI_onStart", handle);
    }

    @Implementation
    protected void JNI_onSurfaceCreated(int handle, SurfaceHolder holder, int format, int width, int height) {
        Engine.record("JNI_onSurfaceCreated", handle, holder, format, width, height);
    }

    @Implementation
    protected void JNI_onSurfaceChanged(int handle, SurfaceHolder holder, int format, int width, int height) {
        Engine.record("JNI_onSurfaceChanged", handle, holder, format, width, height);
    }

    @Implementation
    protected void JNI_onSurfaceDestroyed(int handle) {
        Engine.record("JNI_onSurfaceDestroyed", handle);
    }

    @Implementation
    protected void JNI_onSurfaceRedrawNeeded(int handle, SurfaceHolder holder) {
        Engine.record("JNI_onSurfaceRedrawNeeded", handle, holder);
    }

    @Implementation
    protected void JNI_onStop(int handle) {
        Engine.record("JNI_onStop", handle);
    }

    @Implementation
    protected void JNI_onWindowFocusChanged(int handle, boolean hasFocus) {
        Engine.record("JNI_onWindowFocusChanged", handle, hasFocus);
    }

    @Implementation
    protected void JNI_TriggerStart(int handle) {
        Engine.record("JNI_TriggerStart", handle);
    }

    @Implementation
    protected boolean JNI_processTouchpadAsPointer(int handle, ViewParent viewRoot, boolean value) {
        // viewRoot is ignored, not even recorded, and true is always returned.
        Engine.record("JNI_processTouchpadAsPointer", handle, value);
        return true;
    }

    @Implementation
    protected boolean JNI_setTouchpadListener(int handle, View.OnTouchListener listener) {
        Engine.record("JNI_setTouchpadListener", handle);
        // The listener is only stored in Engine.touchpadListener, and true is always returned.
        Engine.touchpadListener = listener;
        return true;
    }
}
