package rs.lib.thread;

import android.os.Looper;

import kit.android.thread.AndroidThreadController;

/**
 * The thread controller of a GL thread. Here only its controller part: the GL surface and thread
 * come from whoever subclasses it for their Looper.
 */
public abstract class AbstractGLThreadController extends AndroidThreadController {
    protected AbstractGLThreadController(Looper looper) {
        super(looper);
    }
}
