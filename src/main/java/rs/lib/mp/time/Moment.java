package rs.lib.mp.time;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A time and a time zone (hours east of UTC). A live moment is now (real time, read when asked);
 * a fixed one keeps the time it was set to. Setters take effect at once; {@link #apply()} then
 * tells {@link #onChange} when something changed.
 */
public class Moment {
    public final Signal<Event> onChange = new Signal<>();
    private long time;
    private float timeZone;
    private boolean live = true;
    private boolean changed;

    /**
     * UTC time in ms.
     */
    public long getTime() {
        return live ? MomentUtil.now() : time;
    }

    /**
     * Local (wall clock) time in ms.
     */
    public long getTimeMs() {
        return MomentUtil.toLocalTime(getTime(), timeZone);
    }

    public float getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(float timeZone) {
        if (this.timeZone == timeZone) {
            return;
        }
        this.timeZone = timeZone;
        changed = true;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        if (this.live == live) {
            return;
        }
        time = getTime();
        this.live = live;
        changed = true;
    }

    public boolean isNow() {
        return live;
    }

    /**
     * A moment chosen by the user rather than now.
     */
    public boolean isSpecial() {
        return !live;
    }

    /**
     * Fixes the moment at the given local time.
     */
    public void setLocalTime(long localTime) {
        time = MomentUtil.applyTimeZone(localTime, timeZone);
        live = false;
        changed = true;
    }

    public float getLocalRealHour() {
        return MomentUtil.getHours(getTimeMs());
    }

    /**
     * Fixes the moment at the given local hour of its local day.
     */
    public void setLocalRealHour(float hour) {
        setLocalTime(MomentUtil.getTimeForHour(getTimeMs(), hour));
    }

    public void assign(Moment m) {
        time = m.time;
        timeZone = m.timeZone;
        live = m.live;
        changed = true;
    }

    public void apply() {
        if (!changed) {
            return;
        }
        changed = false;
        onChange.dispatch(new Event(Event.changeType()));
    }
}
