package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

/**
 * The store app's stand-in (com.ralverio.psstore, another program of the device): installed
 * with the activities that check the entitlement and download the content, and answering what
 * an activity started for a result. Unpaid unless a test's own call grants the entitlement.
 */
public final class Store {

    public static final String PACKAGE = "com.ralverio.psstore";
    public static final String CHECK_ENTITLEMENT = "com.ralverio.android.intent.action.CHECK_ENTITLEMENT";
    public static final String DOWNLOAD_ZPAK = "com.ralverio.android.intent.action.DOWNLOAD_ZPAK";

    private static boolean granted = false;

    private Store() {
    }

    /** Installs the store with both of its activities; not paid. */
    public static void install() {
        install(true);
    }

    /** Installs the store; without its entitlement activity when entitlement is false. */
    public static void install(boolean entitlement) {
        granted = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        pm.installPackage(info);
        if (entitlement) {
            addActivity(pm, "EntitlementActivity", CHECK_ENTITLEMENT);
        }
        addActivity(pm, "DownloadActivity", DOWNLOAD_ZPAK);
    }

    private static void addActivity(ShadowPackageManager pm, String name, String action) {
        ComponentName component = new ComponentName(PACKAGE, PACKAGE + "." + name);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The test's own call: the user has paid for the game. */
    public static void grant() {
        granted = true;
    }

    /** Answers each request that the activity started for a result, in order. */
    public static void answer(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request;
        while ((request = shadow.getNextStartedActivityForResult()) != null) {
            Intent intent = request.intent;
            if (CHECK_ENTITLEMENT.equals(intent.getAction())) {
                if (granted) {
                    Intent data = new Intent();
                    data.putExtra("result_data", licenseData(intent.getStringExtra("entitlement_id"),
                            intent.getByteArrayExtra("input_data")));
                    shadow.receiveResult(intent, Activity.RESULT_OK, data);
                } else {
                    shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
                }
            } else if (DOWNLOAD_ZPAK.equals(intent.getAction())) {
                boolean ready = contentReady(intent.getStringExtra("return_to_package"));
                shadow.receiveResult(intent, ready ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            }
        }
    }

    /** Licence data for an entitlement: its id and a digest of the id and the data handed in. */
    static byte[] licenseData(String entitlementId, byte[] inputData) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(entitlementId.getBytes("UTF-8"));
            if (inputData != null) {
                digest.update(inputData);
            }
            StringBuilder text = new StringBuilder(entitlementId).append(':');
            for (byte b : digest.digest()) {
                text.append(String.format("%02x", b));
            }
            return text.toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether a valid content zpak of that package is in the device's content folder. */
    static boolean contentReady(String packageName) {
        File[] files = Device.contentFolder(packageName).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".zpak") && files[i].length() > 0) {
                try (ZipFile zip = new ZipFile(files[i])) {
                    return true;
                } catch (Exception e) {
                    // not a zip: not valid content
                }
            }
        }
        return false;
    }
}
