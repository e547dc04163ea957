/*
 * Lazily builds one shared instance that starts a background HandlerThread and wraps its Looper in
 * a ThreadController.
 */
package rs.lib;

import android.os.HandlerThread;

import rs.lib.mp.thread.ThreadController;

/**
 * The app's shared threads: backgroundThread runs work off the main thread.
 */
public class RsApp {
    private static RsApp instance;
    public final ThreadController backgroundThread;

    private RsApp() {
        HandlerThread thread = new HandlerThread("RsApp background");
        // The thread is started first, because getLooper returns null for a thread that has not
        // started.
        thread.start();
        backgroundThread = new ThreadController(thread.getLooper());
    }

    /**
     * Synchronized, so concurrent first calls create only one instance and one thread.
     */
    public static synchronized RsApp get() {
        if (instance == null) {
            instance = new RsApp();
        }
        return instance;
    }
}
