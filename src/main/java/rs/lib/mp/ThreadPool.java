package rs.lib.mp;

import android.os.HandlerThread;

import rs.lib.mp.thread.ThreadController;

/**
 * The worker thread for work that must leave the calling thread (file work, builds of loads).
 */
public final class ThreadPool {
    private static ThreadController executor;

    private ThreadPool() {
    }

    public static synchronized ThreadController getExecutor() {
        if (executor == null || executor.isDisposed() || !executor.getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("ThreadPool");
            thread.start();
            executor = new ThreadController(thread.getLooper());
        }
        return executor;
    }
}
