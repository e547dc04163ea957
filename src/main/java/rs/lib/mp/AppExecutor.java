/*
 * A singleton that forwards Kotlin closures to the main thread's controller.
 */
package rs.lib.mp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs app work on the main thread.
 */
public final class AppExecutor {
    private static final AppExecutor instance = new AppExecutor();

    public static AppExecutor getInstance() {
        return instance;
    }

    public void post(Function0<Unit> f) {
        // The main controller is looked up on every post, so a replaced main Looper is picked up.
        Threads.getMain().post(f);
    }
}
