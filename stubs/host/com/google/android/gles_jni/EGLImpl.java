/*
 * Most calls require eglInitialize on the display made by eglGetDisplay(EGL_DEFAULT_DISPLAY)
 * first; otherwise they fail. A failing call stores its code, which eglGetError returns once and
 * then resets.
 */
package com.google.android.gles_jni;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The GPU's stand-in: EGL10 as EGLContext.getEGL() gives it, with one display and a small, fixed
 * set of configs of its own. It keeps the surfaces and contexts made on it, the current context
 * and the count of presented frames, and reports errors as EGL does. javax.microedition classes
 * live outside Robolectric's sandbox, so this replaces the platform's native-backed class on the
 * test class path instead of shadowing it; the window's Android types are reached by reflection.
 */
public class EGLImpl implements EGL10 {
    private static final int CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int[] MINIMUMS = { EGL_BUFFER_SIZE, EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE,
            EGL_ALPHA_SIZE, EGL_DEPTH_SIZE, EGL_STENCIL_SIZE, EGL_SAMPLES, EGL_SAMPLE_BUFFERS, EGL_LUMINANCE_SIZE,
            EGL_ALPHA_MASK_SIZE };
    private static final int[] MASKS = { EGL_SURFACE_TYPE, EGL_RENDERABLE_TYPE };
    /** The configs: red, green, blue, alpha, depth, stencil, samples, sample buffers. */
    private static final int[][] CONFIGS = { { 5, 6, 5, 0, 16, 0, 0, 0 }, { 8, 8, 8, 8, 24, 8, 0, 0 },
            { 8, 8, 8, 0, 24, 0, 4, 1 } };

    private boolean initialized = false;
    private int error = EGL_SUCCESS;
    private long lastHandle = 100;
    private final Map<Long, Object> surfaces = new HashMap<>();
    private final Map<Long, Integer> contexts = new HashMap<>();
    private long currentContext = 0;
    private long currentSurface = 0;
    private int swaps = 0;

    /** Frames presented so far. */
    public synchronized int swaps() {
        return swaps;
    }

    /** Surfaces and contexts alive. */
    public synchronized int liveObjects() {
        return surfaces.size() + contexts.size();
    }

    private static int attribute(int config, int attribute) {
        int[] c = CONFIGS[config];
        switch (attribute) {
            case EGL_RED_SIZE: return c[0];
            case EGL_GREEN_SIZE: return c[1];
            case EGL_BLUE_SIZE: return c[2];
            case EGL_ALPHA_SIZE: return c[3];
            case EGL_BUFFER_SIZE: return c[0] + c[1] + c[2] + c[3];
            case EGL_DEPTH_SIZE: return c[4];
            case EGL_STENCIL_SIZE: return c[5];
            case EGL_SAMPLES: return c[6];
            case EGL_SAMPLE_BUFFERS: return c[7];
            case EGL_CONFIG_ID: return config + 1;
            case EGL_LEVEL:
            case EGL_LUMINANCE_SIZE:
            case EGL_ALPHA_MASK_SIZE: return 0;
            case EGL_CONFIG_CAVEAT: return EGL_NONE;
            case EGL_SURFACE_TYPE: return EGL_WINDOW_BIT | EGL_PBUFFER_BIT;
            case EGL_RENDERABLE_TYPE: return 1 | 4; // ES and ES 2
            case EGL_COLOR_BUFFER_TYPE: return EGL_RGB_BUFFER;
            case EGL_MAX_PBUFFER_WIDTH:
            case EGL_MAX_PBUFFER_HEIGHT: return 2048;
            case EGL_MAX_PBUFFER_PIXELS: return 2048 * 2048;
            default: return Integer.MIN_VALUE;
        }
    }

    private static boolean contains(int[] list, int value) {
        for (int item : list) {
            if (item == value) {
                return true;
            }
        }
        return false;
    }

    private boolean fail(int code) {
        error = code;
        return false;
    }

    /** Whether it is this GPU's one display. */
    private static boolean isDisplay(EGLDisplay display) {
        return display instanceof EGLDisplayImpl && ((EGLDisplayImpl) display).mEGLDisplay == 1;
    }

    private boolean ready(EGLDisplay display) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        return initialized || fail(EGL_NOT_INITIALIZED);
    }

    private static int configIndex(EGLConfig config) {
        long index = config instanceof EGLConfigImpl ? ((EGLConfigImpl) config).get() - 1 : -1;
        return (index >= 0 && index < CONFIGS.length) ? (int) index : -1;
    }

    private static long id(EGLSurface surface) {
        return surface instanceof EGLSurfaceImpl ? ((EGLSurfaceImpl) surface).mEGLSurface : 0;
    }

    private static long id(EGLContext context) {
        return context instanceof EGLContextImpl ? ((EGLContextImpl) context).mEGLContext : 0;
    }

    /** The window's Surface (from a SurfaceView, a SurfaceHolder or itself), if it is valid. */
    private static Object validSurface(Object window) {
        Object surface = call(call(window, "getHolder", window), "getSurface", window);
        boolean valid = surface != null && "android.view.Surface".equals(surface.getClass().getName())
                && Boolean.TRUE.equals(call(surface, "isValid", null));
        return valid ? surface : null;
    }

    /** target.name(), or orElse where target has no such method. */
    private static Object call(Object target, String name, Object orElse) {
        try {
            java.lang.reflect.Method method = target.getClass().getMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException | NullPointerException e) {
            return orElse;
        }
    }

    @Override
    public synchronized EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return nativeDisplay == EGL_DEFAULT_DISPLAY ? new EGLDisplayImpl(1) : EGL_NO_DISPLAY;
    }

    @Override
    public synchronized boolean eglInitialize(EGLDisplay display, int[] version) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        initialized = true;
        if (version != null) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public synchronized boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        if (!ready(display)) {
            return false;
        }
        int n = configs == null ? CONFIGS.length : Math.min(size, CONFIGS.length);
        for (int i = 0; configs != null && i < n; i++) {
            configs[i] = new EGLConfigImpl(i + 1);
        }
        count[0] = n;
        return true;
    }

    @Override
    public synchronized boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size,
            int[] count) {
        if (!ready(display)) {
            return false;
        }
        int found = 0;
        for (int config = 0; config < CONFIGS.length; config++) {
            boolean meets = true;
            for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
                int want = attribs[i + 1];
                int have = attribute(config, attribs[i]);
                if (have == Integer.MIN_VALUE) {
                    return fail(EGL_BAD_ATTRIBUTE);
                }
                if (want == EGL_DONT_CARE) {
                    continue;
                }
                if (contains(MINIMUMS, attribs[i])) {
                    meets &= have >= want;
                } else if (contains(MASKS, attribs[i])) {
                    meets &= (have & want) == want;
                } else {
                    meets &= have == want;
                }
            }
            if (meets) {
                if (configs != null && found < size) {
                    configs[found] = new EGLConfigImpl(config + 1);
                }
                found++;
            }
        }
        count[0] = configs == null ? found : Math.min(found, size);
        return true;
    }

    @Override
    public synchronized boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        if (!ready(display)) {
            return false;
        }
        int index = configIndex(config);
        if (index < 0) {
            return fail(EGL_BAD_CONFIG);
        }
        int have = attribute(index, attribute);
        if (have == Integer.MIN_VALUE) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = have;
        return true;
    }

    @Override
    public synchronized EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window,
            int[] attribs) {
        if (!ready(display)) {
            return EGL_NO_SURFACE;
        }
        if (configIndex(config) < 0) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_SURFACE;
        }
        Object surface = validSurface(window);
        if (surface == null) {
            fail(EGL_BAD_NATIVE_WINDOW);
            return EGL_NO_SURFACE;
        }
        surfaces.put(++lastHandle, surface);
        return new EGLSurfaceImpl(lastHandle);
    }

    @Override
    public synchronized EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        // In this stub pbuffers always fail with EGL_BAD_MATCH, even though the configs claim
        // EGL_PBUFFER_BIT; the platform's class creates them.
        fail(EGL_BAD_MATCH);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap,
            int[] attribs) {
        // Pixmap surfaces always fail here.
        fail(EGL_BAD_MATCH);
        return EGL_NO_SURFACE;
    }

    @Override
    public synchronized EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
            int[] attribs) {
        if (!ready(display)) {
            return EGL_NO_CONTEXT;
        }
        if (configIndex(config) < 0) {
            fail(EGL_BAD_CONFIG);
            return EGL_NO_CONTEXT;
        }
        int version = 1;
        // In this stub any attribute other than the client version is rejected, and only versions
        // 1 and 2 are accepted.
        for (int i = 0; attribs != null && i + 1 < attribs.length && attribs[i] != EGL_NONE; i += 2) {
            if (attribs[i] != CONTEXT_CLIENT_VERSION) {
                fail(EGL_BAD_ATTRIBUTE);
                return EGL_NO_CONTEXT;
            }
            version = attribs[i + 1];
        }
        if (version != 1 && version != 2) {
            fail(EGL_BAD_MATCH);
            return EGL_NO_CONTEXT;
        }
        contexts.put(++lastHandle, version);
        return new EGLContextImpl(lastHandle);
    }

    @Override
    public synchronized boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        if (id(context) == 0 && id(draw) == 0 && id(read) == 0) {
            currentContext = 0;
            currentSurface = 0;
            return true;
        }
        if (!ready(display)) {
            return false;
        }
        if (!contexts.containsKey(id(context))) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (!surfaces.containsKey(id(draw)) || !surfaces.containsKey(id(read))) {
            return fail(EGL_BAD_SURFACE);
        }
        currentContext = id(context);
        currentSurface = id(draw);
        return true;
    }

    @Override
    public synchronized EGLContext eglGetCurrentContext() {
        return currentContext == 0 ? EGL_NO_CONTEXT : new EGLContextImpl(currentContext);
    }

    @Override
    public synchronized EGLDisplay eglGetCurrentDisplay() {
        return currentContext == 0 ? EGL_NO_DISPLAY : new EGLDisplayImpl(1);
    }

    @Override
    public synchronized EGLSurface eglGetCurrentSurface(int readdraw) {
        return currentSurface == 0 ? EGL_NO_SURFACE : new EGLSurfaceImpl(currentSurface);
    }

    @Override
    public synchronized boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        if (!ready(display)) {
            return false;
        }
        Integer version = contexts.get(id(context));
        if (version == null) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (attribute != CONTEXT_CLIENT_VERSION) {
            return fail(EGL_BAD_ATTRIBUTE);
        }
        value[0] = version;
        return true;
    }

    @Override
    public synchronized boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        // In this stub every surface query fails with EGL_BAD_ATTRIBUTE, so no width or height can
        // be read, unlike EGL, which reports them.
        return fail(EGL_BAD_ATTRIBUTE);
    }

    @Override
    public synchronized String eglQueryString(EGLDisplay display, int name) {
        if (!ready(display)) {
            return null;
        }
        // In this stub the vendor string is fixed and the extension list is empty.
        return name == EGL_VENDOR ? "stand-in" : name == EGL_VERSION ? "1.4" : name == EGL_EXTENSIONS ? "" : null;
    }

    @Override
    public synchronized boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        if (!ready(display)) {
            return false;
        }
        if (!surfaces.containsKey(id(surface))) {
            return fail(EGL_BAD_SURFACE);
        }
        // In this stub nothing is drawn or presented; a swap only raises the count that swaps()
        // reports.
        swaps++;
        return true;
    }

    @Override
    public synchronized boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object pixmap) {
        // Copying to a pixmap always fails in this stub.
        return fail(EGL_BAD_NATIVE_PIXMAP);
    }

    @Override
    public synchronized boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        if (!ready(display)) {
            return false;
        }
        if (contexts.remove(id(context)) == null) {
            return fail(EGL_BAD_CONTEXT);
        }
        if (currentContext == id(context)) {
            currentContext = 0;
        }
        return true;
    }

    @Override
    public synchronized boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        if (!ready(display)) {
            return false;
        }
        return surfaces.remove(id(surface)) != null || fail(EGL_BAD_SURFACE);
    }

    @Override
    public synchronized boolean eglTerminate(EGLDisplay display) {
        if (!isDisplay(display)) {
            return fail(EGL_BAD_DISPLAY);
        }
        initialized = false;
        surfaces.clear();
        contexts.clear();
        currentContext = 0;
        currentSurface = 0;
        return true;
    }

    @Override
    public synchronized int eglGetError() {
        int last = error;
        error = EGL_SUCCESS;
        return last;
    }

    @Override
    public synchronized boolean eglReleaseThread() {
        currentContext = 0;
        currentSurface = 0;
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        // Returns at once in this stub, with no GL or native work to wait for.
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
