/*
 * Tests the display calls the engine makes on ZActivity and ZPlatformActivityGFX. createView
 * builds a centred layout around a SurfaceView, applies orientation and pixel format, and reports
 * the surface lifecycle. The other paths are the software framebuffer, the keep-screen-on system
 * string, and EGL setup with swap and terminate. Engine-side calls go through
 * Engine.onEngineThread, and layout advances the main looper 100 ms so posted view work has run
 * before assertions.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import host.Device;
import host.Engine;
import host.ShadowDisplaySurfaceView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

@RunWith(RobolectricTestRunner.class)
public class ZPlatformActivityDisplayTest {
    private ActivityController<ZActivity> controller;
    private ZActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        controller = Robolectric.buildActivity(ZActivity.class).setup();
        activity = controller.get();
    }

    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The looper must run after createView, because later checks depend on the posted view work
     * having run.
     */
    private void createView(int mode, int orientation, int format) {
        Engine.onEngineThread(() -> activity.createView(mode, orientation, format));
        layout();
    }

    @Test
    public void theEnginesViewReportsItsSurface() {
        // Mode 3 with orientation 2 gives portrait. A surface change must follow the surface
        // creation directly.
        createView(3, 2, PixelFormat.RGB_565);
        ViewGroup content = activity.findViewById(android.R.id.content);
        LinearLayout layout = (LinearLayout) content.getChildAt(0);
        assertEquals(Gravity.CENTER, layout.getGravity());
        assertTrue(layout.getChildAt(0) instanceof SurfaceView);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(PixelFormat.RGB_565, activity.getWindow().getAttributes().format);

        List<String> names = Engine.names();
        int created = names.lastIndexOf("JNI_onSurfaceCreated");
        assertTrue(created >= 0);
        assertEquals("JNI_onSurfaceChanged", names.get(created + 1));

        // The last surface change carries the new format and the 200 x 100 size. Orientation 1
        // gives landscape.
        Engine.onEngineThread(() -> activity.setWindowLayout(200, 100));
        Engine.onEngineThread(() -> activity.setWindowFormat(PixelFormat.RGBA_8888));
        Engine.onEngineThread(() -> activity.setOrientation(1));
        List<Object[]> changes = Engine.calls("JNI_onSurfaceChanged");
        Object[] last = changes.get(changes.size() - 1);
        assertEquals(PixelFormat.RGBA_8888, last[2]);
        assertEquals(200, last[3]);
        assertEquals(100, last[4]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Idling again after these calls must not report another layout change.
        int layouts = Engine.calls("JNI_onLayoutChanged").size();
        layout();
        assertEquals(layouts, Engine.calls("JNI_onLayoutChanged").size());

        SurfaceView first = (SurfaceView) layout.getChildAt(0);
        // Pause and stop destroy the surface once, and start builds a new SurfaceView.
        int destroyed = Engine.calls("JNI_onSurfaceDestroyed").size();
        controller.pause().stop();
        assertEquals(destroyed + 1, Engine.calls("JNI_onSurfaceDestroyed").size());
        controller.start();
        ViewGroup secondLayout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        SurfaceView second = (SurfaceView) secondLayout.getChildAt(0);
        assertNotSame(first, second);
    }

    @Test
    public void theFramebufferIsPostedToTheScreen() {
        // With RGBX_8888 there is no framebuffer: lock gives null and unlock false. After
        // switching to RGB_565, lock returns a bitmap of that config and of the view's width.
        // Unlock draws it to the screen, and a second unlock without a lock returns false.
        createView(1, 0, PixelFormat.RGBX_8888);
        assertNull(activity.lockSurface());
        assertFalse(activity.unlockSurface());
        Engine.onEngineThread(() -> activity.setWindowFormat(PixelFormat.RGB_565));
        Bitmap framebuffer = activity.lockSurface();
        assertEquals(Bitmap.Config.RGB_565, framebuffer.getConfig());
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(view.getWidth(), framebuffer.getWidth());
        framebuffer.eraseColor(Color.RED);
        assertTrue(activity.unlockSurface());
        assertEquals(Color.RED, ShadowDisplaySurfaceView.screen().getPixel(3, 3));
        assertFalse(activity.unlockSurface());
    }

    @Test
    public void keepScreenOnFollowsTheSystemString() {
        createView(1, 0, PixelFormat.RGB_565);
        SurfaceView view = (SurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Spaces around the value are ignored and upper case is accepted. " 0 " turns
        // keep-screen-on off and " TRUE " turns it on, on the view too, and the value reads back
        // as "false" or "true".
        assertTrue(Engine.onEngineThread(() -> activity.setSystemString(27, " 0 ")));
        assertFalse(activity.getWindow().getDecorView().getKeepScreenOn());
        assertFalse(view.getKeepScreenOn());
        assertEquals("false", activity.getSystemString(27));
        assertTrue(Engine.onEngineThread(() -> activity.setSystemString(27, " TRUE ")));
        assertTrue(view.getKeepScreenOn());
        assertEquals("true", activity.getSystemString(27));
    }

    @Test
    public void theEglContextIsMadeOnAMatchingConfig() throws Exception {
        createView(1, 0, PixelFormat.RGB_565);
        // The holder is the second argument of the first surface-created call. out receives the
        // chosen values in 20 slots. The first request fails, while the later ones succeed and
        // write the values checked at indexes 3, 7, 8 and 16. The current context then reports 2
        // for the queried attribute.
        SurfaceHolder holder = (SurfaceHolder) Engine.calls("JNI_onSurfaceCreated").get(0)[1];
        int[] attribs = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
        int[] out = new int[20];
        ZPlatformActivityGFX gfx = new ZPlatformActivityGFX();
        assertFalse(gfx.eglInitialize(holder, attribs, 1, 32, -1, 0, 0, out));
        assertTrue(gfx.eglInitialize(holder, attribs, 3, 24, -1, 4, 1, out));
        assertEquals(3, out[16]);
        assertEquals(4, out[8]);
        assertTrue(gfx.eglInitialize(holder, attribs, 1, -1, -1, 0, 0, out));
        assertEquals(2, out[16]);
        assertTrue(gfx.eglInitialize(holder, attribs, 1, 24, 8, 0, 0, out));
        assertEquals(8, out[3]);
        assertEquals(8, out[7]);
        assertEquals(2, out[16]);
        EGL10 egl = (EGL10) EGLContext.getEGL();
        int[] version = new int[1];
        assertTrue(egl.eglQueryContext(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), egl.eglGetCurrentContext(),
                0x3098, version));
        assertEquals(2, version[0]);

        // A swap adds one to the swap count. Terminate leaves no live objects and can be called
        // again, after which a swap fails.
        int swaps = gpu(egl, "swaps");
        assertTrue(gfx.eglSwapBuffers());
        assertEquals(swaps + 1, gpu(egl, "swaps"));
        assertTrue(gfx.eglTerminate());
        assertEquals(0, gpu(egl, "liveObjects"));
        assertTrue(gfx.eglTerminate());
        assertFalse(gfx.eglSwapBuffers());
    }

    /** The GPU stand-in lives outside the sandbox: its counts are read by name. */
    private static int gpu(EGL10 egl, String count) throws Exception {
        return (Integer) egl.getClass().getMethod(count).invoke(egl);
    }
}
