/*
 * Checks which JNI calls ZActivity makes across its lifecycle, in what order, and with which
 * arguments. This covers the library names taken from activity meta-data and the saved state
 * handed back on recreate. setMetaData rewrites the activity's registered meta-data, so it must
 * run before buildActivity. A platform library that cannot be found must stop the activity before
 * any engine call.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZActivityLifecycleTest {
    private Application app;

    @Before
    public void setUp() {
        app = Device.setUp();
    }

    /**
     * Arguments alternate key and value; an odd count would index past the end. A failed lookup
     * becomes an AssertionError.
     */
    private void setMetaData(String... pairs) {
        Bundle metaData = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            metaData.putString(pairs[i], pairs[i + 1]);
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, ZActivity.class), 0);
            info.metaData = metaData;
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theLifecycleReachesTheEngineWithItsHandle() {
        ActivityController<ZActivity> controller = Robolectric.buildActivity(ZActivity.class).setup();
        // The first seven initialize arguments are the data dir, external path, package name, then
        // the platform, game and crypto library names and the library folder. Here they hold their
        // defaults. The eighth is an integer handle.
        Object[] init = Engine.calls("JNI_InitializeActivity").get(0);
        assertEquals(Arrays.asList(Device.DATA_DIR, "/sdcard/Android/data/com.ralverio.NPMI00011_00",
                "com.ralverio.NPMI00011_00", "zplatform", "default", "zcryptoplugin_android", "/system/lib/"),
                Arrays.asList(init).subList(0, 7));
        int handle = (Integer) init[7];
        controller.pause().stop().destroy();

        List<String> lifecycle = Engine.names();
        // retainAll keeps the recorded order. JNI_TriggerStart must come between JNI_onCreate and
        // JNI_onStart, and JNI_TerminateActivity comes last.
        lifecycle.retainAll(Arrays.asList("JNI_onCreate", "JNI_onStart", "JNI_onResume", "JNI_onPause",
                "JNI_onStop", "JNI_onDestroy", "JNI_TerminateActivity", "JNI_TriggerStart"));
        assertEquals(Arrays.asList("JNI_onCreate", "JNI_TriggerStart", "JNI_onStart", "JNI_onResume", "JNI_onPause",
                "JNI_onStop", "JNI_onDestroy", "JNI_TerminateActivity"), lifecycle);
        // Every JNI_on call must pass the handle from initialization as its first argument.
        for (Engine.Call call : Engine.calls()) {
            if (call.name.startsWith("JNI_on")) {
                assertEquals(call.toString(), handle, call.args[0]);
            }
        }
    }

    @Test
    public void theSavedStateReturnsOnRecreate() {
        ActivityController<ZActivity> controller = Robolectric.buildActivity(ZActivity.class).setup();
        Object[] first = Engine.calls("JNI_onCreate").get(0);
        // The first create gets no saved state. After recreate, the test expects the bytes of
        // "state of " plus the handle, with their length as the third argument.
        assertNull(first[1]);
        controller.recreate();
        Object[] create = Engine.calls("JNI_onCreate").get(1);
        byte[] state = ("state of " + first[0]).getBytes();
        assertArrayEquals(state, (byte[]) create[1]);
        assertEquals(state.length, create[2]);
    }

    @Test
    public void metaDataNamesTheLibraries() {
        setMetaData("zsystem.activity.lib_game_name", "game", "zsystem.activity.lib_crypto_name", "crypto",
                "zsystem.activity.lib_folder_name", "/vendor/lib/");
        Robolectric.buildActivity(ZActivity.class).setup();
        Object[] init = Engine.calls("JNI_InitializeActivity").get(0);
        // The three keys replace the game name, crypto name and folder, while the platform name
        // stays "zplatform".
        assertEquals(Arrays.asList("zplatform", "game", "crypto", "/vendor/lib/"), Arrays.asList(init).subList(3, 7));
    }

    @Test
    public void aMissingPlatformLibraryFinishesBeforeTheEngineStarts() {
        // With the platform library named "missing", create finishes the activity. mCalled shows
        // the super call was still made, and even after destroy the engine saw no call at all.
        setMetaData("zsystem.activity.lib_platform_name", "missing");
        ActivityController<ZActivity> controller = Robolectric.buildActivity(ZActivity.class).create();
        assertTrue(controller.get().isFinishing());
        assertTrue((Boolean) ReflectionHelpers.getField(controller.get(), "mCalled"));
        controller.destroy();
        assertEquals(Arrays.asList(), Engine.names());
    }
}
