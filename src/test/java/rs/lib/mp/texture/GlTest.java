package rs.lib.mp.texture;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import rs.lib.mp.ThreadPool;

/**
 * Test support: runs what waits on a GL renderer stand-in's thread, the worker thread (loads)
 * and the main thread, until all are idle.
 */
public final class GlTest {
    private GlTest() {
    }

    public static void idle(GlRenderer renderer) {
        for (int i = 0; i < 8; i++) {
            shadowOf(renderer.getLooper()).idle();
            shadowOf(ThreadPool.getExecutor().getHandler().getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Runs r on the GL thread and waits for it.
     */
    public static void onGl(GlRenderer renderer, Runnable r) {
        renderer.queueEvent(r);
        shadowOf(renderer.getLooper()).idle();
    }
}
