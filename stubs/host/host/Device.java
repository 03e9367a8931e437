package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import to.dualscreen.util.MultiDisplayInfo;

import java.io.File;

/**
 * The host part of a run: the device as the app expects it. Its data folder is
 * /data/data/<package> (where the build installs the engine's empty libraries), external storage
 * is /mnt/sdcard, mounted (the build links /sdcard to it), and an intent that nothing resolves
 * throws ActivityNotFoundException, as on a device. The engine starts afresh, and the device has
 * one display.
 */
public final class Device {

    public static final String DATA_DIR = "/data/data/com.ralverio.NPMI00011_00";
    public static final String EXTERNAL_STORAGE = "/mnt/sdcard";

    private Device() {
    }

    /** Sets the device up, with a freshly started engine. */
    public static Application setUp() {
        Engine.reset();
        MultiDisplayInfo.setDisplays();
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().dataDir = DATA_DIR;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.dataDir = DATA_DIR;
        ShadowEnvironment.setExternalStorageDirectory(new File(EXTERNAL_STORAGE).toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).checkActivities(true);
        return app;
    }

    /** The device's content folder of this app, where the store puts the content zpak. */
    public static File contentFolder(String packageName) {
        return new File("/sdcard/Android/data/" + packageName + "/files/content/");
    }
}
