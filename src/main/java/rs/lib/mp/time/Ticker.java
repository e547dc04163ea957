package rs.lib.mp.time;

import android.os.SystemClock;

import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * Frame tick, about 30 times a second while enabled, on the thread it was made on.
 * {@link #deltaMs} is the time since the previous tick (or since enabling), {@link #time} the
 * clock time of this tick.
 */
public class Ticker {
    private static final long INTERVAL_MS = 33;

    public final Signal<Event> onTick = new Signal<>();
    public long deltaMs;
    public long time = SystemClock.uptimeMillis();
    private final Event tickEvent = new Event("tick");
    private final ThreadController thread = Threads.currentOrMain();
    private final Runnable tick = this::tick;
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        if (enabled) {
            time = SystemClock.uptimeMillis();
            thread.getHandler().postDelayed(tick, INTERVAL_MS);
        } else {
            thread.getHandler().removeCallbacks(tick);
        }
    }

    public void dispose() {
        setEnabled(false);
    }

    private void tick() {
        long now = SystemClock.uptimeMillis();
        deltaMs = now - time;
        time = now;
        thread.getHandler().postDelayed(tick, INTERVAL_MS);
        onTick.dispatch(tickEvent);
    }
}
