/*
 * A singleton that records the wall-clock time of the last touch, which is -1 before any touch.
 */
package rs.lib.mp;

/** When the user last touched the screen. */
public final class UserActivity {
    private static final UserActivity instance = new UserActivity();
    /**
     * Volatile, so a touch recorded on one thread is visible to other threads.
     */
    private volatile long lastTouchMs = -1;

    private UserActivity() {
    }

    public static UserActivity get() {
        return instance;
    }

    public void onTouch() {
        lastTouchMs = System.currentTimeMillis();
    }
}
