/*
 * Keeps at most one pending tick Runnable on the thread's Handler: start posts it, stop removes
 * it, and each tick re-posts it until the repeat count is reached, so ticks are spaced by delay
 * plus handler latency rather than on a fixed grid.
 */
package rs.lib.mp.time;

import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * Ticks {@link #onTick} every delay ms on the thread it was made on (or the one given),
 * repeatCount times (0: until stopped). reset() stops it and sets the count back to 0.
 */
public class Timer {
    public final Signal<Event> onTick = new Signal<>();
    private final Event tickEvent = new Event("tick");
    private final ThreadController thread;
    private final Runnable tick = this::tick;
    private final int repeatCount;
    private long delay;
    private int currentCount;
    private boolean running;

    public Timer(long delay) {
        this(delay, 0);
    }

    public Timer(long delay, int repeatCount) {
        this(delay, repeatCount, Threads.currentOrMain());
    }

    public Timer(long delay, int repeatCount, ThreadController thread) {
        this.delay = delay;
        this.repeatCount = repeatCount;
        this.thread = thread;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * A running timer counts the new delay from now.
     */
    public void setDelay(long delay) {
        this.delay = delay;
        if (running) {
            thread.getHandler().removeCallbacks(tick);
            thread.getHandler().postDelayed(tick, delay);
        }
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        if (running) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        thread.getHandler().postDelayed(tick, delay);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        thread.getHandler().removeCallbacks(tick);
    }

    public void reset() {
        stop();
        // The count is not cleared by stop, so with a repeat count set, a timer restarted without
        // reset ends sooner.
        currentCount = 0;
    }

    public void dispose() {
        stop();
    }

    private void tick() {
        currentCount++;
        // With repeatCount 3, ticks 1 and 2 re-post and tick 3 clears running, so onTick fires
        // three times; a count of 0 or below never stops the timer.
        if (repeatCount > 0 && currentCount >= repeatCount) {
            running = false;
        } else {
            thread.getHandler().postDelayed(tick, delay);
        }
        // Dispatched after the re-post, so a listener calling stop or setDelay cancels or replaces
        // the tick just posted.
        onTick.dispatch(tickEvent);
    }
}
