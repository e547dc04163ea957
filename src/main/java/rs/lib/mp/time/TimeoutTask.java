package rs.lib.mp.time;

/**
 * An entry of a {@link TimerQueue}: run(false) when its delay has passed, run(true) when the
 * queue drops it in a flush.
 */
public abstract class TimeoutTask {
    final long delayMs;

    public TimeoutTask(long delayMs) {
        this.delayMs = delayMs;
    }

    public abstract void run(boolean canceled);
}
