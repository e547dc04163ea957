/*
 * Gives static access to the main thread controller held by Threads.
 */
package rs.lib.mp.thread;

import rs.lib.mp.Threads;

public final class ThreadManager {
    private ThreadManager() {
    }

    public static ThreadController getMainThreadController() {
        return Threads.getMain();
    }
}
