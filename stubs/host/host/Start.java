/*
 * Sets PssActivity up, drains the main looper, presses OK on the latest showing AlertDialog if
 * there is one, then prints whether the activity is finishing and each call from Engine.calls.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;

import com.ralverio.pssnative.PssActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: launches PssActivity under Robolectric as on a new user's device, with the
 * stand-ins, and prints what shows, then presses OK. -Dstore=unpaid installs the store app's
 * stand-in first.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void launch() {
        Device.setUp();
        if ("unpaid".equals(System.getProperty("store"))) {
            Store.install();
        }
        ActivityController<PssActivity> controller = Robolectric.buildActivity(PssActivity.class).setup();
        PssActivity activity = controller.get();
        if ("unpaid".equals(System.getProperty("store"))) {
            Store.answer(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " [" + ok.getText() + "]");
            System.out.println("Pressing " + ok.getText());
            ok.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(activity.isFinishing() ? "The activity finished." : "The activity is still shown.");
        System.out.println("Calls that reached the engine:");
        for (Engine.Call call : Engine.calls()) {
            System.out.println("  " + call);
        }
    }
}
