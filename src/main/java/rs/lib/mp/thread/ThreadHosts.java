/*
 * Hands out one shared host for the main thread controller, remaking it whenever that controller
 * differs from the one held.
 */
package rs.lib.mp.thread;

import rs.lib.mp.Threads;

public final class ThreadHosts {
    private static ThreadHost main;

    private ThreadHosts() {
    }

    public static synchronized ThreadHost getMain() {
        ThreadController controller = Threads.getMain();
        if (main == null || main.getController() != controller) {
            main = new ThreadHost(controller);
        }
        return main;
    }
}
