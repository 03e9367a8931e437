package to.dualscreen.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The dual-screen framework's stand-in (/system/framework/to.dualscreen.jar, a part of some
 * devices): the device's displays, stacked top to bottom, each as wide as the screen. The device
 * has one display unless a run sets more with setDisplays.
 */
public final class MultiDisplayInfo {
    private static final MultiDisplayInfo instance = new MultiDisplayInfo();
    private static int[] heights = null;

    private MultiDisplayInfo() {
    }

    /** The device's settings: the height of each display; none given means one, the screen. */
    public static synchronized void setDisplays(int... displayHeights) {
        heights = displayHeights.length == 0 ? null : displayHeights.clone();
    }

    public static MultiDisplayInfo getInstance() {
        return instance;
    }

    private static DisplayMetrics screen() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public synchronized int getCount() {
        return heights == null ? 1 : heights.length;
    }

    public int getWidth(int display) {
        return screen().widthPixels;
    }

    public synchronized int getHeight(int display) {
        return heights == null ? screen().heightPixels : heights[display];
    }

    public int getOffsetX(int display) {
        return 0;
    }

    public synchronized int getOffsetY(int display) {
        int offset = 0;
        for (int i = 0; i < display; i++) {
            offset += getHeight(i);
        }
        return offset;
    }

    public int getOffset(int display) {
        return getOffsetY(display);
    }

    public void getMetrics(int display, DisplayMetrics metrics) {
        metrics.setTo(screen());
        metrics.widthPixels = getWidth(display);
        metrics.heightPixels = getHeight(display);
    }
}
