package rs.lib.mp;

import android.os.Looper;

import java.util.HashMap;

import rs.lib.mp.thread.ThreadController;

/**
 * Registry of thread controllers by thread, and the one controller of the main Looper.
 */
public final class Threads {
    private static final HashMap<Thread, ThreadController> controllers = new HashMap<>();
    private static ThreadController main;

    private Threads() {
    }

    public static synchronized void register(ThreadController controller) {
        controllers.put(controller.getThread(), controller);
    }

    public static synchronized void unregister(ThreadController controller) {
        if (controllers.get(controller.getThread()) == controller) {
            controllers.remove(controller.getThread());
        }
    }

    /**
     * The controller of the main Looper, made on first use (and again when the host replaced the
     * main Looper, as a test sandbox does).
     */
    public static synchronized ThreadController getMain() {
        Looper looper = Looper.getMainLooper();
        if (main == null || main.getHandler().getLooper() != looper) {
            main = new ThreadController(looper);
        }
        return main;
    }

    /**
     * The controller of the calling thread, or null when it has none.
     */
    public static ThreadController current() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getMain();
        }
        synchronized (Threads.class) {
            return controllers.get(Thread.currentThread());
        }
    }

    /**
     * The controller of the calling thread, or the main one when it has none.
     */
    public static ThreadController currentOrMain() {
        ThreadController c = current();
        return c != null ? c : getMain();
    }
}
