package rs.lib.mp.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.RunnableTask;
import rs.lib.mp.Threads;

/**
 * Runs work on the thread of one Looper through a Handler. Any Looper will do: the main one, a
 * HandlerThread's, or the one that stands in for the GL thread. A new controller registers itself
 * for its thread, so {@link Threads#current()} finds it there.
 */
public class ThreadController {
    private final Handler handler;
    private final Queue queue = new Queue();
    private boolean disposed;

    public ThreadController(Looper looper) {
        handler = new Handler(looper);
        Threads.register(this);
    }

    public Handler getHandler() {
        return handler;
    }

    public Thread getThread() {
        return handler.getLooper().getThread();
    }

    public boolean isCurrentThread() {
        return handler.getLooper().isCurrentThread();
    }

    /**
     * Throws unless called on this controller's thread.
     */
    public void checkThread() {
        if (!isCurrentThread()) {
            throw new IllegalStateException("Called on " + Thread.currentThread().getName() + ", expected " + getThread().getName());
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Runs the function later on this thread, in posting order.
     */
    public void post(Function0<Unit> f) {
        handler.post(f::invoke);
    }

    public void post(RunnableTask task) {
        handler.post(task::run);
    }

    public void postDelayed(Function0<Unit> f, long delayMs) {
        handler.postDelayed(f::invoke, delayMs);
    }

    /**
     * Runs at once when called on this thread, otherwise posts.
     */
    public void execute(Function0<Unit> f) {
        if (isCurrentThread()) {
            f.invoke();
        } else {
            post(f);
        }
    }

    public void execute(RunnableTask task) {
        if (isCurrentThread()) {
            task.run();
        } else {
            post(task);
        }
    }

    /**
     * Adds to the queue, which runs soon on this thread or when {@link Queue#flush()} is called
     * there, whichever comes first.
     */
    public void enqueue(Function0<Unit> f) {
        queue.add(f::invoke);
    }

    public void enqueue(RunnableTask task) {
        queue.add(task);
    }

    public Queue getQueue() {
        return queue;
    }

    /**
     * Drops the posted work and unregisters; with quit, a Looper other than the main one stops
     * after what it is running.
     */
    public void dispose(boolean quit) {
        disposed = true;
        handler.removeCallbacksAndMessages(null);
        Threads.unregister(this);
        Looper looper = handler.getLooper();
        if (quit && looper != Looper.getMainLooper()) {
            looper.quitSafely();
        }
    }

    /**
     * Work waiting for this thread; it may be added from any thread.
     */
    public final class Queue {
        private final ArrayList<RunnableTask> items = new ArrayList<>();
        private boolean flushPosted;

        public void add(RunnableTask task) {
            synchronized (items) {
                items.add(task);
                if (flushPosted) {
                    return;
                }
                flushPosted = true;
            }
            handler.post(this::flush);
        }

        /**
         * Runs everything queued so far, and what that adds, on this thread.
         */
        public void flush() {
            checkThread();
            while (true) {
                RunnableTask task;
                synchronized (items) {
                    if (items.isEmpty()) {
                        flushPosted = false;
                        return;
                    }
                    task = items.remove(0);
                }
                task.run();
            }
        }
    }
}
