package engine.gl;

import android.content.res.Resources;

public final class Device {
    /** Screen density in dots per inch. */
    public static final int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
    /** Hardware class from 1 (weakest) to 4. */
    public static final int quality = 3;

    private Device() {
    }
}
