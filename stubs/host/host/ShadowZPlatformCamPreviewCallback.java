/*
 * Each camera preview callback only passes its name and arguments to Engine.record, and no camera
 * or preview state is kept here.
 */
package host;

import com.zalsario.zsystem.jni.ZPlatformCamPreviewCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for the camera preview callbacks (see Engine).
 */
@Implements(ZPlatformCamPreviewCallback.class)
public class ShadowZPlatformCamPreviewCallback {

    @Implementation
    protected void AfterStarted(int cameraId, int buffersNum) {
        Engine.record("AfterStarted", cameraId, buffersNum);
    }

    @Implementation
    protected void BeforeStop(int cameraId) {
        Engine.record("BeforeStop", cameraId);
    }

    @Implementation
    protected void AfterFrameAvailable(int cameraId) {
        Engine.record("AfterFrameAvailable", cameraId);
    }

    @Implementation
    protected void ReplyQueryCurrent(int cameraId, int format, int width, int height, int fpsMin, int fpsMax,
            int whiteBalance, int focusMode, int flashMode) {
        Engine.record("ReplyQueryCurrent", cameraId, format, width, height, fpsMin, fpsMax, whiteBalance,
                focusMode, flashMode);
    }

    @Implementation
    protected void ReplyQuerySupportedIntParams(int cameraId, int type, int[] values) {
        Engine.record("ReplyQuerySupportedIntParams", cameraId, type, values);
    }

    @Implementation
    protected void ReplyQuerySupportedFpsRanges(int cameraId, float[] ranges) {
        Engine.record("ReplyQuerySupportedFpsRanges", cameraId, ranges);
    }
}
