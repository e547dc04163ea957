/*
 * Returns the main thread's controller, looked up through Threads on each call.
 */
package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

public final class RsSystem {
    private RsSystem() {
    }

    public static ThreadController getMainThreadController() {
        return Threads.getMain();
    }
}
