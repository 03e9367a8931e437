/*
 * Robolectric tests for the camera preview classes, run against ShadowCamera's fake cameras. They
 * cover listing cameras, reading and reporting camera parameters, rotating the preview buffers,
 * stopping, restarting, switching and closing the camera, and sizing the overlay view for each
 * geometry mode. setUp empties ShadowCamera's registry, so each test must add its own cameras
 * before it builds a ZPlatformCamPreviewCallback. Calls the engine makes go through
 * Engine.onEngineThread, and layout() then runs the UI work they posted, so padding and child
 * views can be checked.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZPlatformCamPreviewTest {
    private ZActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        // Camera info lives in static ShadowCamera state, so without this each test would see
        // cameras left by an earlier one, and the null check in the first test would fail.
        ShadowCamera.clearCameraInfo();
        activity = Robolectric.buildActivity(ZActivity.class).setup().get();
    }

    /**
     * ShadowCamera looks up this info when the code under test asks for camera ids or opens a
     * camera by id.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Moves the main looper 100 ms ahead, so posted and delayed UI work, such as adding views and
     * laying them out, has run before the next assertion.
     */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void camerasAndTheirSettings() {
        // With no cameras registered the list is null, not an empty array.
        assertNull(ZPlatformCamPreviewCallback.getAvailableCameraLocs());
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        assertArrayEquals(new int[] { 0, 1 }, ZPlatformCamPreviewCallback.getAvailableCameraLocs());

        ZPlatformCamPreviewCallback callback = new ZPlatformCamPreviewCallback(activity);
        // With no camera open, asking for the current camera (-1) gives -1.
        assertEquals(-1, callback.queryCurrentCameraAttrubute(-1, 1));
        // The result is ignored; the call is made because it leaves camera 0 open in
        // callback.camera, which the next lines configure directly.
        callback.queryCurrentCameraAttrubute(0, 0);
        Camera.Parameters params = callback.camera.getParameters();
        params.setPreviewSize(640, 480);
        params.setPreviewFormat(ImageFormat.NV21);
        params.setPreviewFpsRange(15000, 30000);
        shadowOf(params).setSupportedFocusModes("auto", "infinity");
        // An empty flash list makes the fifth supported-parameter reply carry null (see the
        // assertNull below).
        shadowOf(params).setSupportedFlashModes();
        callback.camera.setParameters(params);

        assertEquals(0, callback.queryAll(0));
        // The reply gives the preview size, the fps range in raw thousandths, then white balance,
        // focus and flash as indexFromAndroid codes, not as Android strings.
        assertArrayEquals(new Object[] { 0, 0, 640, 480, 15000, 30000,
                ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.indexFromAndroid(params.getWhiteBalance()),
                ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid(params.getFocusMode()),
                ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.indexFromAndroid(params.getFlashMode()) },
                Engine.calls("ReplyQueryCurrent").get(0));
        Object[] sizes = Engine.calls("ReplyQuerySupportedIntParams").get(0);
        // Sizes are sent as a flat width,height,width,height... array, so its length is twice the
        // number of sizes.
        assertEquals(params.getSupportedPreviewSizes().size() * 2, ((int[]) sizes[2]).length);
        int[] focus = (int[]) Engine.calls("ReplyQuerySupportedIntParams").get(3)[2];
        assertArrayEquals(new int[] { ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid("auto"),
                ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid("infinity") }, focus);
        assertNull(Engine.calls("ReplyQuerySupportedIntParams").get(4)[2]);
        float[] fps = (float[]) Engine.calls("ReplyQuerySupportedFpsRanges").get(0)[1];
        // Fps ranges are reported divided by 1000 as floats, so a maximum of 30000 arrives as
        // 30.0.
        assertEquals(params.getSupportedPreviewFpsRange().get(0)[1] / 1000f, fps[1], 0);

        // Once queryAll has run, -1 stands for the open camera, and attribute 1 gives its preview
        // width.
        assertEquals(640, callback.queryCurrentCameraAttrubute(-1, 1));
        // Unlike the reply above, this attribute gives the fps value unscaled (30000, not 30.0).
        assertEquals(30000, callback.queryCurrentCameraAttrubute(0, 4));
        assertEquals(-1, callback.queryCurrentCameraAttrubute(0, 42));
        // Each code table must turn the Android name into an index and back without loss.
        for (String name : new String[] { "auto", "infinity", "macro", "fixed" }) {
            assertEquals(name, ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.toAndroidName(
                    ZPlatformCamPreviewCallback$ZPVCameraFocusModeCode.indexFromAndroid(name)));
        }
        for (String name : new String[] { "auto", "daylight", "incandescent", "fluorescent" }) {
            assertEquals(name, ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.toAndroidName(
                    ZPlatformCamPreviewCallback$ZPVCameraWhiteBalanceCode.indexFromAndroid(name)));
        }
        for (String name : new String[] { "off", "auto", "on", "torch" }) {
            assertEquals(name, ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.toAndroidName(
                    ZPlatformCamPreviewCallback$ZPVCameraFlashModeCode.indexFromAndroid(name)));
        }
        for (int format : new int[] { ImageFormat.NV21, ImageFormat.NV16, ImageFormat.YV12, ImageFormat.YUY2,
                ImageFormat.JPEG, ImageFormat.RGB_565 }) {
            assertEquals(format, ZPlatformCamPreviewCallback$ZPVFormatCode.toAndroidFormat(
                    ZPlatformCamPreviewCallback$ZPVFormatCode.indexFromAndroid(format)));
        }
    }

    @Test
    public void thePreviewRotatesItsBuffers() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        ZPlatformCamPreviewCallback callback = new ZPlatformCamPreviewCallback(activity);
        // Sets 320x240 at 15000-30000 before any surface exists; the camera picks these up once
        // the surface arrives.
        callback.setParameters(320, 240, 0, 15000, 30000, -1, -1, -1);
        SurfaceHolder holder = new SurfaceView(activity).getHolder();
        callback.surfaceCreated(holder);
        // surfaceChanged opens the camera, applies the stored parameters, queues buffers and
        // starts the preview.
        callback.surfaceChanged(holder, PixelFormat.RGB_565, 320, 240);
        Camera camera = callback.camera;
        assertEquals(320, camera.getParameters().getPreviewSize().width);
        // 12 bits per pixel: 12 * 320 * 240 / 8 = 115200 bytes.
        assertEquals(12 * 320 * 240 / 8, callback.getBufferSize());
        assertEquals(2, shadowOf(camera).getAddedCallbackBuffers().size());
        assertTrue(shadowOf(camera).isPreviewing());
        assertArrayEquals(new Object[] { 0, 4 }, Engine.calls("AfterStarted").get(0));
        // Before the first frame there is no image buffer and the latest index is -1.
        assertNull(callback.getImageBuffer());
        assertEquals(-1, callback.getLatestBufferIndex());

        // Each delivered frame is reported once, and one more buffer is queued: two at start,
        // three after this frame.
        shadowOf(camera).invokePreviewCallback(callback.getImageBufferByIndex(0));
        assertEquals(1, Engine.calls("AfterFrameAvailable").size());
        assertEquals(3, shadowOf(camera).getAddedCallbackBuffers().size());
        assertEquals(0, callback.getLatestBufferIndex());
        // getImageBuffer gives the delivered array itself, not a copy.
        assertSame(callback.getImageBufferByIndex(0), callback.getImageBuffer());
        shadowOf(camera).invokePreviewCallback(callback.getImageBufferByIndex(1));
        List<byte[]> added = shadowOf(camera).getAddedCallbackBuffers();
        // Buffers 0 and 1 were queued at start, buffer 2 after the first frame and buffer 3 after
        // this one, so the rotation holds at least four buffers.
        assertSame(callback.getImageBufferByIndex(3), added.get(added.size() - 1));
        assertEquals(0, callback.unLockImageBuffer());

        assertTrue(callback.stop());
        assertFalse(shadowOf(camera).isPreviewing());
        // stop halts the preview but keeps the camera open, so start can reuse it and report
        // AfterStarted a second time.
        assertFalse(shadowOf(camera).isReleased());
        assertTrue(callback.start());
        assertEquals(2, Engine.calls("AfterStarted").size());
        callback.stop();
        // After a stop, a new surfaceChanged restarts the rotation, so buffer 0 is again taken as
        // the latest frame.
        callback.surfaceChanged(holder, PixelFormat.RGB_565, 320, 240);
        shadowOf(camera).invokePreviewCallback(callback.getImageBufferByIndex(0));
        assertEquals(0, callback.getLatestBufferIndex());

        callback.setParameters(320, 240, 21, 15000, 30000, -1, -1, -1);
        // The old camera is released, and camera 1, the only other one registered, is opened, as
        // ShadowCamera's last-opened id shows.
        assertEquals(0, callback.switchCamera(7));
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(callback.start());
        assertEquals(12 * 320 * 240 / 8, callback.getBufferSize());
        // The new camera gets a fresh buffer size and its own two starting buffers.
        assertEquals(2, shadowOf(callback.camera).getAddedCallbackBuffers().size());
        shadowOf(callback.camera).invokePreviewCallback(callback.getImageBufferByIndex(0));
        // Frames were delivered at 129, 134, 146 and 156, so this is the fourth
        // AfterFrameAvailable call.
        assertArrayEquals(new Object[] { 1 }, Engine.calls("AfterFrameAvailable").get(3));
        assertTrue(callback.close());
        // The check holds whether close clears callback.camera or leaves it set.
        assertTrue(shadowOf(callback.camera == null ? camera : callback.camera).isReleased());
    }

    @Test
    public void thePreviewOverlayFollowsTheGeometry() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // The engine's view must exist, and be laid out, before the manager can place the preview
        // next to it.
        Engine.onEngineThread(() -> activity.createView(1, 0, PixelFormat.RGB_565));
        layout();
        ZPlatformCamPreviewCallback callback = new ZPlatformCamPreviewCallback(activity);
        callback.setParameters(320, 240, 0, 15000, 30000, -1, -1, -1);
        ZPlatformCamPreviewSurfaceManager manager = new ZPlatformCamPreviewSurfaceManager(activity);
        // Before init, doGeometry must return without waiting on the UI thread.
        assertTrue(returnsAtOnce(() -> manager.doGeometry(2, 10, 10, 0, 0)));

        Engine.onEngineThread(() -> manager.init(callback, 160, 120, 0x1100 | 2, 200, 100, 0, 0));
        layout();
        ViewGroup parent = (ViewGroup) activity.surfaceView.getParent();
        // The overlay is the sibling just after the engine's surface view; its padding sets the
        // area the preview fills.
        View back = parent.getChildAt(parent.indexOfChild(activity.surfaceView) + 1);
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        // After init the preview fills a 200x100 area at the top-left: the right padding is w -
        // 200 and the bottom padding is h - 100.
        assertArrayEquals(new int[] { 0, 0, w - 200, h - 100 }, padding(back));
        assertEquals(160, callback.camera.getParameters().getPreviewSize().width);
        assertEquals(1, Engine.calls("AfterStarted").size());

        Engine.onEngineThread(() -> manager.doGeometry(0, 200, 100, 0, 0));
        layout();
        // Mode 0 leaves a 1x1 area: width w - (w - 20) - 19 = 1 and height h - (h - 1) - 0 = 1,
        // placed 19 px from the right edge, on the bottom row.
        assertArrayEquals(new int[] { w - 20, h - 1, 19, 0 }, padding(back));
        Engine.onEngineThread(() -> manager.doGeometry(3, 200, 100, 0, 0));
        layout();
        // Mode 3 takes away all padding, so the preview fills the whole window.
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, padding(back));
        Engine.onEngineThread(() -> manager.doGeometry(1 | 0x10 | 0x300 | 0x3000, 200, 100, 0, 0));
        layout();
        // These flags centre the 160x120 preview; with w = 480, the left and right padding are
        // both 160. Any odd pixel left over goes to the right or bottom.
        assertArrayEquals(new int[] { (w - 160) / 2, (h - 120) / 2, w - 160 - (w - 160) / 2,
                h - 120 - (h - 120) / 2 }, padding(back));
        Engine.onEngineThread(() -> manager.doGeometry(2 | 0x200 | 0x2000, 200, 100, 0, 0));
        layout();
        // These flags put the 200x100 area in the bottom-right corner.
        assertArrayEquals(new int[] { w - 200, h - 100, 0, 0 }, padding(back));
        // Geometry changes neither restart the preview nor report AfterStarted again.
        assertEquals(1, Engine.calls("AfterStarted").size());
        // Repeating the current geometry returns at once, even from a thread that is not the
        // engine's.
        assertTrue(returnsAtOnce(() -> manager.doGeometry(2 | 0x200 | 0x2000, 200, 100, 0, 0)));

        Engine.onEngineThread(manager::doPause);
        // doPause takes the overlay out of its parent and reports BeforeStop.
        assertNotSame(parent, back.getParent());
        assertTrue(Engine.names().contains("BeforeStop"));
        Engine.onEngineThread(() -> manager.init(callback, 160, 120, 0x1100 | 2, 200, 100, 0, 0));
        layout();
        // Calling init again after a pause reuses the overlay and leaves it with one child, not
        // two.
        assertEquals(1, ((ViewGroup) back).getChildCount());
    }

    private static int[] padding(View view) {
        // The order is left, top, right, bottom, matching the expected arrays above.
        return new int[] { view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                view.getPaddingBottom() };
    }

    /** Whether a call made from the engine's thread returns without waiting for the UI thread. */
    private static boolean returnsAtOnce(Runnable call) {
        Thread thread = new Thread(call);
        thread.start();
        try {
            // Waits up to 2 s; a call still running after that is taken to be blocked.
            thread.join(2000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        boolean returned = !thread.isAlive();
        // The final join runs through the engine thread, so the worker has ended before the test
        // continues, whatever the result.
        Engine.onEngineThread(() -> {
            thread.join();
            return null;
        });
        return returned;
    }
}
