package rs.lib.mp.time;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

/**
 * The value of a day schedule at the moment's local hour: that of the entry with the latest hour
 * not after it, or, before the first entry of the day, that of the day's last entry. onChange
 * tells of the new entry when the value changes: when the moment changes, and, for a live
 * moment, when the time passes an entry's hour.
 */
public class DaySchedule<E extends ScheduleEntry> {
    public final Signal<E> onChange = new Signal<>();
    private final Handler handler = Threads.currentOrMain().getHandler();
    private final Runnable update = this::update;
    private final EventListener<Event> onMomentChange = e -> update();
    private List<E> entries = new ArrayList<>();
    private Moment moment;
    private E current;

    public DaySchedule() {
    }

    public DaySchedule(Moment moment) {
        setMoment(moment);
    }

    public void setMoment(Moment moment) {
        if (this.moment != null) {
            this.moment.onChange.remove(onMomentChange);
        }
        this.moment = moment;
        if (moment != null) {
            moment.onChange.add(onMomentChange);
        }
        update();
    }

    public void setEntries(List<? extends E> entries) {
        this.entries = new ArrayList<>(entries);
        update();
    }

    public String getValue() {
        return current == null ? null : current.value;
    }

    public void dispose() {
        setMoment(null);
    }

    private void update() {
        handler.removeCallbacks(update);
        if (moment == null || entries.isEmpty()) {
            return;
        }
        float hour = moment.getLocalRealHour();
        E found = null;
        E last = null;
        float next = Float.NaN;
        for (E e : entries) {
            if (e.hour <= hour && (found == null || e.hour > found.hour)) {
                found = e;
            }
            if (last == null || e.hour > last.hour) {
                last = e;
            }
            float h = e.hour > hour ? e.hour : e.hour + 24;
            if (Float.isNaN(next) || h < next) {
                next = h;
            }
        }
        if (found == null) {
            found = last;
        }
        if (moment.isLive()) {
            handler.postDelayed(update, (long) Math.ceil((next - hour) * MomentUtil.HOUR_MS) + 1);
        }
        String oldValue = getValue();
        current = found;
        if (!Objects.equals(oldValue, found.value)) {
            onChange.dispatch(found);
        }
    }
}
