/*
 * Keeps one delayed callback on the Handler chosen at construction, re-armed by schedule after
 * every change, so a live moment gets a call just past each local midnight; a moment change and
 * that midnight call both go through change.
 */
package rs.lib.mp.time;

import android.os.Handler;

import rs.lib.mp.Threads;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;

/**
 * Tells onChange when the moment changes and, for a live moment, when its local day changes.
 */
public class MomentWatcher {
    public final Signal<Event> onChange = new Signal<>();
    private final Handler handler = Threads.currentOrMain().getHandler();
    private final Moment moment;
    private final Runnable newDay = this::change;
    private final EventListener<Event> onMomentChange = e -> change();

    public MomentWatcher(Moment moment) {
        this.moment = moment;
        moment.onChange.add(onMomentChange);
        schedule();
    }

    public void dispose() {
        moment.onChange.remove(onMomentChange);
        handler.removeCallbacks(newDay);
    }

    private void change() {
        schedule();
        onChange.dispatch(new Event(Event.changeType()));
    }

    private void schedule() {
        handler.removeCallbacks(newDay);
        if (moment.isLive()) {
            long local = moment.getTimeMs();
            // The delay runs to 1 ms past the next local midnight: at local 23:00, dayStart plus
            // DAY_MS minus local is 3600000, so the delay is 3600001 ms.
            handler.postDelayed(newDay, MomentUtil.dayStart(local) + MomentUtil.DAY_MS - local + 1);
        }
    }
}
