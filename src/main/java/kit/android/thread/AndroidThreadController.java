package kit.android.thread;

import android.os.Looper;

import rs.lib.mp.thread.ThreadController;

/**
 * A thread controller of an Android Looper thread.
 */
public class AndroidThreadController extends ThreadController {
    public AndroidThreadController(Looper looper) {
        super(looper);
    }
}
