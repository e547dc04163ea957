package kit.android;

import android.content.Context;

import rs.lib.mp.ContextProvider;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * The Android side of the host: made by init(Context), which also gives the app Context to
 * ContextProvider.
 */
public class AndroidHost {
    private static AndroidHost instance;
    public final ThreadController mainThreadController = Threads.getMain();

    private AndroidHost() {
    }

    /**
     * Null before init.
     */
    public static AndroidHost getInstance() {
        return instance;
    }

    public static synchronized void init(Context context) {
        ContextProvider.instance.setContext(context.getApplicationContext());
        instance = new AndroidHost();
    }
}
