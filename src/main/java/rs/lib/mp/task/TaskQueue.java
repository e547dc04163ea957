package rs.lib.mp.task;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The load tasks of a renderer, told to listeners (a wait screen) as they are added.
 */
public class TaskQueue {
    public final Signal<Event> onTaskAdded = new Signal<>();
    private LoadTask lastTask;

    public void add(LoadTask task) {
        lastTask = task;
        onTaskAdded.dispatch(null);
    }

    public LoadTask getLastTask() {
        return lastTask;
    }
}
