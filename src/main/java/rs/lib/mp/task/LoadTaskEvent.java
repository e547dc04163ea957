package rs.lib.mp.task;

/**
 * The event that every task start, error and finish is told with.
 */
public class LoadTaskEvent extends TaskEvent {
    public LoadTaskEvent(String type, Task task) {
        super(type, task);
    }
}
