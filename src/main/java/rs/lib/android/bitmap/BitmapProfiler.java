/*
 * Holds a static profiling switch and logs how many entries BitmapCache holds.
 */
package rs.lib.android.bitmap;

import rs.lib.mp.Logger;

/**
 * Bitmap memory statistics, off unless enabled.
 */
public final class BitmapProfiler {
    public static boolean enabled = false;

    private BitmapProfiler() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void printStats() {
        // size() counts distinct keys, not users or bytes.
        Logger.info("BitmapProfiler, bitmaps cached=" + BitmapCache.instance.size());
    }
}
