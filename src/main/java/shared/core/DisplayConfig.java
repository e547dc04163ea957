package shared.core;

import app.host.display.DisplayInfo;

public final class DisplayConfig {
    /**
     * When set, views keep scale 1 whatever the dpi.
     */
    public static boolean isScaleFixed = false;
    public static float dpi = DisplayInfo.dpi;

    private DisplayConfig() {
    }
}
