/*
 * Robolectric tests of the launch activity when no store is set up: the error dialog and its
 * wording in several locales, the shutdown broadcast reaching the engine, and the date formatting
 * and version code. The default locale, which launchIn changes, is saved in a field and restored
 * after each test.
 */
package com.ralverio.pssnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zalsario.zsystem.jni.ZActivityShutdownReceiver;

import host.Device;
import host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PssActivityTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    /**
     * Sets the default locale before building, so that the dialog is created with that language's
     * strings, and returns the dialog that the build showed.
     */
    private AlertDialog launchIn(Locale language) {
        Locale.setDefault(language);
        Robolectric.buildActivity(PssActivity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void withoutTheStoreTheErrorDialogClosesTheActivity() {
        PssActivity activity = Robolectric.buildActivity(PssActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error", shadowOf(dialog).getTitle());
        assertEquals("An error has occurred.\n(80120001)", shadowOf(dialog).getMessage());
        // The dialog can't be cancelled, so only its button ends the activity, and that happens
        // once the main looper runs.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The activity sets up the engine once but never starts it.
        assertEquals(1, Engine.calls("JNI_InitializeActivity").size());
        assertTrue(Engine.calls("JNI_TriggerStart").isEmpty());
    }

    @Test
    public void theDialogSpeaksTheDevicesLanguage() {
        assertEquals("Fehler", shadowOf(launchIn(Locale.GERMANY)).getTitle());
        // Each launchIn builds a new activity; a locale without its own strings, here Esperanto,
        // falls back to the English title.
        assertEquals("O. K.", launchIn(Locale.GERMANY).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("\u932F\u8AA4", shadowOf(launchIn(Locale.TAIWAN)).getTitle());
        assertEquals("\u9519\u8BEF", shadowOf(launchIn(Locale.CHINA)).getTitle());
        assertEquals("Error", shadowOf(launchIn(new Locale("eo"))).getTitle());
    }

    @Test
    public void shutdownReachesTheEngine() {
        PssActivity activity = Robolectric.buildActivity(PssActivity.class).setup().get();
        // Creating the receiver with the activity is enough for the shutdown broadcast to reach
        // both the engine call and onShutdown exactly once.
        new ZActivityShutdownReceiver(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Engine.calls("JNI_HandleOnShutdown").size());
        assertEquals(1, Engine.calls("onShutdown").size());
    }

    @Test
    public void datesAndVersionFollowTheDeviceAndManifest() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            PssActivity activity = Robolectric.buildActivity(PssActivity.class).setup().get();
            // 86400000 ms is one day, so this is 31 days, 13 h and 5 min after the epoch, which
            // the UTC zone formats as 2/1/70 1:05 PM; the pattern allows zero or one whitespace
            // before PM.
            String text = activity.formatDateTime(86400000L * 31 + 3600000L * 13 + 60000L * 5);
            assertTrue(text, text.matches("2/1/70 1:05\\s?PM"));
            // The version code comes from the manifest and is returned as a string.
            assertEquals("1", activity.getPackageVersionCode());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
