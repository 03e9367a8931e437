/*
 * Robolectric tests of ZActivity's services to the engine: on-screen text entry, reading and
 * writing system strings, the notification shown while the game is in the background, and the
 * licence check. setUp passes an argv extra to the activity, which getArgc and getArgv give back.
 * Engine.calls records what the activity reports to the engine, and the tests drain the main
 * looper after each UI action before they read those calls.
 */
package com.zalsario.zsystem.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.vending.licensing.LicenseCheckerCallback;

import host.Device;
import host.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZSystemActivityTest {
    private ActivityController<ZActivity> controller;
    private ZActivity activity;

    @Before
    public void setUp() {
        Device.setUp();
        // The activity is built with this argv so getArgc and getArgv can be checked against it
        // later.
        controller = Robolectric.buildActivity(ZActivity.class,
                new Intent().putExtra("argv", new String[] { "game", "-x" })).setup();
        activity = controller.get();
    }

    private EditText showSIP(int flags, String text) {
        // showSIP is made from the engine's thread and must return true; the test then works on
        // the EditText it created.
        assertTrue(Engine.onEngineThread(() -> activity.showSIP(flags, text)));
        return activity.sipEditText;
    }

    private static KeyEvent up(int keyCode, int flags) {
        // An ACTION_UP key event; FLAG_EDITOR_ACTION makes Enter count as the keyboard's action
        // key.
        return new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, 0, 0, 0, flags);
    }

    @Test
    public void textEntryCommitsOrCancelsOnce() {
        // Flag 2 gives a numeric field.
        EditText field = showSIP(2, "42");
        assertTrue(activity.isSIPActive());
        assertEquals("42", field.getText().toString());
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
        // Enter commits: once the looper runs, the entry is closed and the text is sent with
        // result 1.
        field.onKeyUp(KeyEvent.KEYCODE_ENTER, up(KeyEvent.KEYCODE_ENTER, KeyEvent.FLAG_EDITOR_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isSIPActive());
        assertArrayEquals(new Object[] { "42", 1 }, Engine.calls("onTextInput").get(0));

        // Flags 4 and 8 together give a text password field.
        field = showSIP(4 | 8, "secret");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        // Back cancels: the text is dropped, and an empty string is sent with result 2.
        field.onKeyUp(KeyEvent.KEYCODE_BACK, up(KeyEvent.KEYCODE_BACK, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] { "", 2 }, Engine.calls("onTextInput").get(1));

        showSIP(0, "old");
        AlertDialog old = ShadowAlertDialog.getLatestAlertDialog();
        // A new entry closes the old dialog without reporting it, so onTextInput stays at two
        // calls.
        showSIP(0, "new");
        assertFalse(old.isShowing());
        assertEquals(2, Engine.calls("onTextInput").size());
        // Dismissing the dialog itself counts as a cancel, reported as "" with result 2.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new Object[] { "", 2 }, Engine.calls("onTextInput").get(2));

        // With no entry open, commit and cancel report nothing, so each entry is reported only
        // once.
        activity.commitSIP();
        activity.cancelSIP();
        assertEquals(3, Engine.calls("onTextInput").size());
    }

    @Test
    public void systemStringsAndSettings() {
        // The phone type must be set first, since string 16 is read from it.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertEquals("android", activity.getSystemString(1));
        assertEquals("gingerbread", activity.getSystemString(2));
        assertEquals("35", activity.getSystemString(3));
        assertEquals("com.ralverio.NPMI00011_00", activity.getSystemString(4));
        assertEquals("1", activity.getSystemString(6));
        assertEquals("1.0", activity.getSystemString(7));
        assertEquals("gsm", activity.getSystemString(16));
        assertEquals("NPMI00011_00", activity.getSystemString(36));
        assertEquals("The game is running.", activity.getSystemString(37));
        // An unknown code gives null.
        assertNull(activity.getSystemString(99));

        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Code 28 sets the music stream volume and reads it back.
        assertTrue(activity.setSystemString(28, "5"));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("5", activity.getSystemString(28));
        // Code 31 ignores surrounding spaces and case: " no " gives false and " TRUE " gives true.
        assertTrue(activity.setSystemString(31, " no "));
        assertEquals("false", activity.getSystemString(31));
        assertTrue(activity.setSystemString(31, " TRUE "));
        assertEquals("true", activity.getSystemString(31));
        // Code 5 cannot be written, so the setter returns false.
        assertFalse(activity.setSystemString(5, "x"));

        assertFalse(activity.hasTouchpadAndGamepadButtons());
        assertEquals(activity.getSystemString(5), activity.readSystemVars());
        assertEquals(2, activity.getArgc());
        assertArrayEquals(new String[] { "game", "-x" }, activity.getArgv());
        // The back key does not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theBackgroundNotificationBringsTheGameBack() {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Pausing posts notification 1 as an ongoing event, with the app icon, a title, a text and
        // an intent that reopens ZActivity.
        controller.pause();
        Notification notification = shadowOf(manager).getNotification(1);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(com.ralverio.NPMI00011_00.R.drawable.icon, notification.icon);
        assertEquals("NPMI00011_00", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The game is running.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ZActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        controller.resume();
        // Resuming removes the notification.
        assertNull(shadowOf(manager).getNotification(1));

        activity.finish();
        // A pause while finishing posts no notification.
        controller.pause();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void theLicenceServiceIsRefused() {
        // Before initLicense, all three calls give -1.
        assertEquals(-1, activity.doServiceCheck());
        assertEquals(-1, activity.getServiceStatus());
        assertEquals(-1, activity.getServiceErrorCode());
        // initLicense returns 0 with status 0, and the status becomes 2 only after the main looper
        // runs; a later doServiceCheck sets it back to 0.
        assertEquals(0, activity.initLicense("key", "/tmp"));
        assertEquals(0, activity.getServiceStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.getServiceStatus());
        assertEquals(-1, activity.getServiceErrorCode());
        assertEquals(0, activity.doServiceCheck());
        assertEquals(0, activity.getServiceStatus());

        ZActivityService service = new ZActivityService("key", "/tmp");
        // An application error sets the licence state to 4 and stores the error's ordinal as the
        // error code.
        new ZActivityService$MyLicenseCheckerCallback(service)
                .applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
        assertEquals(4, service.getLicenseState());
        assertEquals(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED.ordinal(), service.getErrorCode());

        // After the activity is destroyed and the looper is drained, the status reads 0.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getServiceStatus());
    }
}
