/*
 * Robolectric tests of the launch activity's entitlement flow against a store set up before each
 * test. The activity asks the store to check the entitlement, passes the licence it gets to the
 * engine, asks for the content download, and only after that answer starts the engine. The tests
 * cover the unpaid, paid, missing-content, refused-licence, missing-id and missing-store-activity
 * branches, and read Engine.calls to see which native calls were made.
 */
package com.ralverio.pssnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import host.Content;
import host.Device;
import host.Engine;
import host.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PssActivityStoreTest {
    private Application app;

    @Before
    public void setUp() {
        app = Device.setUp();
        Store.install();
    }

    @After
    public void tearDown() {
        Content.clear();
    }

    private PssActivity launch() {
        return Robolectric.buildActivity(PssActivity.class).setup().get();
    }

    @Test
    public void unpaidTheActivityClosesWithoutStarting() {
        PssActivity activity = launch();
        // peek leaves the started request in place; no input_data is sent on this first launch,
        // while the paid test shows a stored licence being sent there later.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Store.CHECK_ENTITLEMENT, request.getAction());
        assertEquals(Store.PACKAGE, request.getPackage());
        assertEquals("NPMI00011_00", request.getStringExtra("entitlement_id"));
        assertNull(request.getByteArrayExtra("input_data"));

        // Without a grant, the store's answer finishes the activity and the engine is never
        // started.
        Store.answer(activity);
        assertTrue(activity.isFinishing());
        assertTrue(Engine.calls("JNI_TriggerStart").isEmpty());
    }

    @Test
    public void paidWithContentTheGameStarts() throws Exception {
        Content.put("manual/000", new byte[] { 1 });
        Store.grant();
        PssActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // A RESULT_OK reply carrying result_data passes exactly those bytes to the engine as
        // licence data.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_data", "licence".getBytes()));
        assertArrayEquals("licence".getBytes(), (byte[]) Engine.calls("JNI_SetLicenseData").get(0)[0]);

        Intent download = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Store.DOWNLOAD_ZPAK, download.getAction());
        assertEquals("NPMI00011_00", download.getStringExtra("entitlement_id"));
        assertEquals("NPMI00011_00", download.getCharSequenceExtra("app_name").toString());
        assertEquals(Content.PACKAGE, download.getStringExtra("return_to_package"));
        assertEquals(PssActivity.class.getName(), download.getStringExtra("return_to_activity"));
        // The default of true makes this assert fail when the extra is absent, so force_download
        // must be present and false.
        assertFalse(download.getBooleanExtra("force_download", true));
        Store.answer(activity);

        // After the download answer, the last broadcast announces the launched package, the engine
        // is started once, and the activity stays open.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent launched = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.sonyericsson.android.intent.action.APPLICATION_LAUNCHED", launched.getAction());
        assertEquals("package:" + Content.PACKAGE, launched.getDataString());
        assertEquals(1, Engine.calls("JNI_TriggerStart").size());
        assertFalse(activity.isFinishing());

        byte[] stored = Engine.licenseData();
        // A second launch sends the licence that the engine stored as the input_data of its new
        // entitlement check.
        Intent next = shadowOf(launch()).getNextStartedActivityForResult().intent;
        assertArrayEquals(stored, next.getByteArrayExtra("input_data"));
    }

    @Test
    public void theBranchesThatEndIt() {
        Store.grant();
        PssActivity noContent = launch();
        // Granted but without content, the download answer finishes the activity.
        Store.answer(noContent);
        assertTrue(noContent.isFinishing());

        PssActivity refused = launch();
        // An empty licence counts as a refusal and finishes the activity.
        shadowOf(refused).receiveResult(shadowOf(refused).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("result_data", new byte[0]));
        assertTrue(refused.isFinishing());

        // Without an entitlement id the activity finishes before asking the store anything, and
        // the engine is not started.
        Engine.entitlementId = null;
        PssActivity noId = launch();
        assertTrue(noId.isFinishing());
        assertNull(shadowOf(noId).getNextStartedActivityForResult());
        assertTrue(Engine.calls("JNI_TriggerStart").isEmpty());
    }

    @Test
    public void aStoreWithoutItsEntitlementActivityShowsTheError() {
        // install(false) leaves the store without its entitlement activity; the error dialog keeps
        // the activity open until its button is pressed and the looper runs.
        Store.install(false);
        PssActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
