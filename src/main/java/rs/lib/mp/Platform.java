package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

/**
 * Platform flags and the platform's (main) thread controller.
 */
public final class Platform {
    /**
     * Whether the scale gesture may start with a double tap and drag.
     */
    public static boolean isQuickScaleAllowed = false;
    public static boolean parallaxDisabled = false;

    private Platform() {
    }

    public static ThreadController getThreadController() {
        return Threads.getMain();
    }
}
