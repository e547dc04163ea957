package app.device.display;

import android.content.res.Resources;

/**
 * The device screen: density (1 at 160 dpi) and height in pixels.
 */
public class ScreenInfo {
    public static float density = Resources.getSystem().getDisplayMetrics().density;
    private static final ScreenInfo instance = new ScreenInfo();

    public static ScreenInfo getInstance() {
        return instance;
    }

    public int getHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
