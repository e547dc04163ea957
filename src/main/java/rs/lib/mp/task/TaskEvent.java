package rs.lib.mp.task;

import rs.lib.mp.event.Event;

/**
 * Event of a task. An error event that a listener holds back with {@link #preventDefault()}
 * leaves its task waiting until {@link #getResumer()} resumes it.
 */
public class TaskEvent extends Event {
    private final Task task;
    private boolean defaultPrevented;

    public TaskEvent(String type, Task task) {
        super(type);
        this.task = task;
    }

    public Task getTask() {
        return task;
    }

    public void preventDefault() {
        defaultPrevented = true;
    }

    public boolean isDefaultPrevented() {
        return defaultPrevented;
    }

    public Resumer getResumer() {
        return defaultPrevented ? task.resumer : null;
    }

    public interface Resumer {
        /**
         * Ends the wait of a held task: it finishes successfully, or with its error, or, when not
         * successful but retries are allowed, it runs again.
         */
        void resume(boolean success, boolean allowRetries);
    }
}
