package app.host.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import kit.core.DeviceManager;

/**
 * The device display: dpi, and whether the wallpaper is best shifted up (tall screens, where the
 * status bar covers the top of the landscape) and by how much (the status bar's height).
 */
public class DisplayInfo {
    public static float dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    private static final DisplayInfo instance = new DisplayInfo();

    public static DisplayInfo getInstance() {
        return instance;
    }

    public boolean isShiftRecommended() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return Math.max(m.widthPixels, m.heightPixels) >= 2 * Math.min(m.widthPixels, m.heightPixels);
    }

    public int getDefaultShiftPx() {
        return (int) DeviceManager.Companion.getInstance().getStatusBarHeight();
    }
}
