/*
 * Robolectric tests of the manual screen: pages are stored in the manual format, the activity is
 * built, and the tests check the page its WebView shows, how links and keys drive the page's
 * scripts, the error dialog when the manual can't be read, the view's height with two displays,
 * and how ZpakCache finds and checks the content archive. setUp prepares the device before each
 * test, and tearDown resets the stored content so that pages don't carry over between tests.
 */
package com.draratro.android.psone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixletec.util.ZpakCache;
import com.ralverio.NPMI00011_00.R;

import host.Content;
import host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import to.dualscreen.util.MultiDisplayInfo;

@RunWith(RobolectricTestRunner.class)
public class ManualActivityTest {

    @Before
    public void setUp() {
        Device.setUp();
    }

    @After
    public void tearDown() {
        Content.clear();
    }

    /** A page as the manual format stores it: each 7-bit character rotated right by three bits. */
    private static byte[] page(String html) {
        byte[] stored = new byte[html.length()];
        for (int i = 0; i < stored.length; i++) {
            int c = html.charAt(i);
            // Rotates right by three within seven bits, so the low three bits move to the top: 'A'
            // (65) gives (8 | 1040) & 127 = 24; only characters below 128 survive the rotation.
            stored[i] = (byte) (((c >> 3) | (c << 4)) & 0x7F);
        }
        return stored;
    }

    private ManualActivity openManual() throws Exception {
        // Pages are named by three digits under manual/; 000 is the page that opens first, and 010
        // is the target of the link test.
        Content.put("manual/000", page("<p>Contents</p>"), "manual/010", page("<p>Controls</p>"));
        return Robolectric.buildActivity(ManualActivity.class).setup().get();
    }

    private static String shown(WebView view) {
        // Reads the HTML that the activity last passed to loadDataWithBaseURL, that is, the page
        // it decoded.
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theManualOpensAndFollowsLinks() throws Exception {
        ManualActivity activity = openManual();
        WebView view = activity.findViewById(R.id.manualView);
        assertEquals("<p>Contents</p>", shown(view));
        ShadowWebView shadow = shadowOf(view);
        // A link to a stored page is consumed and loads that page; a link to page 999, which
        // doesn't exist, is still consumed but leaves the current page shown.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "010"));
        assertEquals("<p>Controls</p>", shown(view));
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "999"));
        assertEquals("<p>Controls</p>", shown(view));
        // The activity itself is the page's Android script object; the two calls below only check
        // that its script-facing methods run without throwing.
        assertSame(activity, shadow.getJavascriptInterface("Android"));
        activity.playFocusSFX();
        activity.javaScriptLog("shown");
    }

    @Test
    public void keysCallThePagesScripts() throws Exception {
        WebView view = openManual().findViewById(R.id.manualView);
        // The four arrow keys in this order map to tabButton(0) through tabButton(3), so up gives
        // tabButton(1), and each key's up event is consumed too.
        int[] keys = { KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_DOWN };
        for (int i = 0; i < keys.length; i++) {
            assertTrue(view.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            assertEquals("javascript:tabButton(" + i + ");", shadowOf(view).getLastLoadedUrl());
            assertTrue(view.onKeyUp(keys[i], new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
        }
        assertTrue(view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("javascript:clickButton();", shadowOf(view).getLastLoadedUrl());
        // Back is not consumed on down or up, so it falls through to the default handling.
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void withoutTheManualTheErrorClosesTheScreen() throws Exception {
        Content.put();
        // The archive is overwritten with bytes that are not a zip, so the manual can't be read
        // and the not-found error must show.
        try (FileOutputStream out = new FileOutputStream(new File(Device.contentFolder(Content.PACKAGE),
                "NPMI00011_00.zpak"))) {
            out.write("not a zip".getBytes());
        }
        ManualActivity broken = Robolectric.buildActivity(ManualActivity.class).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(broken.getString(R.string.game_manual_found_error), shadowOf(error).getMessage());
        error.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The dialog's reaction runs on the main looper, so it is idled before the activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(broken.isFinishing());

        Content.clear();
        // With the content cleared, a dialog shows with an OK button, and pressing it dismisses
        // the dialog and finishes the activity.
        ManualActivity activity = Robolectric.buildActivity(ManualActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.string_dialog_ok),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void twoDisplaysCapTheManualsHeight() throws Exception {
        ManualActivity activity = openManual();
        WebView view = activity.findViewById(R.id.manualView);
        activity.onWindowFocusChanged(true);
        // With one display the view fills its parent; after displays of 200 and 300 are set, the
        // next focus change caps the height at 200.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().height);
        MultiDisplayInfo.setDisplays(200, 300);
        activity.onWindowFocusChanged(true);
        assertEquals(200, view.getLayoutParams().height);
    }

    @Test
    public void theCacheFindsTheContentZpak() throws Exception {
        String pkg = "com.example.game";
        File folder = Device.contentFolder(pkg);
        String path = ZpakCache.buildCachePath("http://content.invalid/a/GAME.zpak", pkg);
        assertEquals("file:///mnt/sdcard/Android/data/com.example.game/files/content/GAME.zpak", path);
        assertTrue(folder.isDirectory());
        assertNull(ZpakCache.buildCachePath("http://content.invalid/a/GAME.zip", pkg));
        assertEquals("/sdcard/Android/data/com.example.game/files/content/GAME.zpak", ZpakCache.toLocalPath(path));

        File zpak = new File(folder, "GAME.zpak");
        try {
            // An empty file and a file that is not a zip both fail isZpakValid; the archive
            // written by Content.put passes, also with external storage outside /mnt, and fails
            // once storage is unmounted.
            new FileOutputStream(zpak).close();
            assertFalse(ZpakCache.isZpakValid(path));
            try (FileOutputStream out = new FileOutputStream(zpak)) {
                out.write("not a zip".getBytes());
            }
            assertFalse(ZpakCache.isZpakValid(path));
            Content.put("manual/000", page("x"));
            String manual = ZpakCache.buildCachePath("http://content.invalid/NPMI00011_00.zpak", Content.PACKAGE);
            assertTrue(ZpakCache.isZpakValid(manual));
            ShadowEnvironment.setExternalStorageDirectory(new File("/sdcard").toPath());
            String outsideMnt = ZpakCache.buildCachePath("http://content.invalid/NPMI00011_00.zpak", Content.PACKAGE);
            assertTrue(ZpakCache.isZpakValid(outsideMnt));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
            assertFalse(ZpakCache.isZpakValid(manual));
        } finally {
            // The files are removed even when an assert fails, so later tests find no stale
            // archive.
            zpak.delete();
            folder.delete();
        }
    }
}
