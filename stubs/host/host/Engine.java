package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The native engine's stand-in (libzplatform.so, libzcryptoplugin_android.so and the game are
 * not rebuilt). The shadows in this folder answer the project's native methods through it; it
 * records every call that it receives, with its arguments, in order.
 */
public final class Engine {

    /** One call that reached the engine. */
    public static final class Call {
        public final String name;
        public final Object[] args;

        Call(String name, Object[] args) {
            this.name = name;
            this.args = args;
        }

        @Override
        public String toString() {
            return name + Arrays.deepToString(args);
        }
    }

    private static final List<Call> calls = new ArrayList<>();
    private static final HashMap<Integer, byte[]> states = new HashMap<>();
    private static int lastHandle = 0;
    /** The game's entitlement id: by default the package name's last part. */
    public static String entitlementId = "NPMI00011_00";
    /** The game's key for purchase data: the stand-in has none unless a test sets one. */
    public static String publicKey = null;
    static byte[] licenseData = null;
    static View.OnTouchListener touchpadListener = null;

    private Engine() {
    }

    static synchronized void record(String name, Object... args) {
        calls.add(new Call(name, args));
    }

    static synchronized int newHandle() {
        return ++lastHandle;
    }

    static synchronized void keepState(int handle, byte[] state) {
        if (state != null) {
            states.put(handle, state);
        }
    }

    static synchronized byte[] state(int handle) {
        byte[] state = states.get(handle);
        return state != null ? state : ("state of " + handle).getBytes();
    }

    public static synchronized List<Call> calls() {
        return new ArrayList<>(calls);
    }

    /** The arguments of each call of that name, in order. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Call call : calls) {
            if (call.name.equals(name)) {
                found.add(call.args);
            }
        }
        return found;
    }

    public static synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (Call call : calls) {
            names.add(call.name);
        }
        return names;
    }

    public static synchronized byte[] licenseData() {
        return licenseData;
    }

    public static View.OnTouchListener touchpadListener() {
        return touchpadListener;
    }

    public static synchronized void reset() {
        calls.clear();
        states.clear();
        entitlementId = "NPMI00011_00";
        publicKey = null;
        licenseData = null;
        touchpadListener = null;
    }

    /**
     * Runs a call on a thread of the engine's own, as the engine does, while the main looper is
     * idled so that work it posts to the UI thread runs; returns its result.
     */
    public static <T> T onEngineThread(Callable<T> call) {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                result.set(call.call());
            } catch (Throwable t) {
                failure.set(t);
            }
        }, "engine");
        thread.start();
        long end = System.currentTimeMillis() + 20000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                thread.join(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (thread.isAlive()) {
            throw new IllegalStateException("the engine's call did not return");
        }
        if (failure.get() != null) {
            throw new RuntimeException(failure.get());
        }
        return result.get();
    }

    public static void onEngineThread(Runnable call) {
        onEngineThread(() -> {
            call.run();
            return null;
        });
    }
}
