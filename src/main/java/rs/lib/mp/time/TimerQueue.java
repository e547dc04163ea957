package rs.lib.mp.time;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

import rs.lib.mp.Threads;

/**
 * Runs timeout tasks after their delays on the thread it was made on.
 */
public class TimerQueue {
    private final Handler handler = Threads.currentOrMain().getHandler();
    private final LinkedHashMap<TimeoutTask, Runnable> pending = new LinkedHashMap<>();

    public void add(TimeoutTask task) {
        Runnable run = () -> {
            pending.remove(task);
            task.run(false);
        };
        pending.put(task, run);
        handler.postDelayed(run, task.delayMs);
    }

    /**
     * Drops the task unrun.
     */
    public void remove(TimeoutTask task) {
        Runnable run = pending.remove(task);
        if (run != null) {
            handler.removeCallbacks(run);
        }
    }

    /**
     * Drops every pending task, telling each with run(true).
     */
    public void flush() {
        while (!pending.isEmpty()) {
            Map.Entry<TimeoutTask, Runnable> e = pending.entrySet().iterator().next();
            pending.remove(e.getKey());
            handler.removeCallbacks(e.getValue());
            e.getKey().run(true);
        }
    }
}
