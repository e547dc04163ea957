package rs.lib;

import kit.core.CloudTiming;

public final class Env {
    /** Landscapes are drawn still: nothing spawns or walks. */
    public static final boolean staticMode = false;
    /** Parts preload all their content instead of loading it later. */
    public static final boolean preloadAll = false;

    private Env() {
    }

    public static void log(String message) {
        CloudTiming.log(message);
    }

    public static void warn(String message) {
        CloudTiming.logWarning(message);
    }
}
