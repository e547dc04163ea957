package rs.lib.mp.action;

import rs.lib.mp.RunnableTask;
import rs.lib.mp.Threads;
import rs.lib.mp.thread.ThreadController;

/**
 * Runs a validation once after any number of invalidations: later on the thread it was made on,
 * or at once with {@link #validateNow()}.
 */
public class ValidateAction {
    private final RunnableTask task;
    private final String name;
    private final ThreadController thread = Threads.currentOrMain();
    private final Runnable run = this::validateNow;
    private boolean invalid;

    public ValidateAction(RunnableTask task, String name) {
        this.task = task;
        this.name = name;
    }

    public void invalidate() {
        if (invalid) {
            return;
        }
        invalid = true;
        thread.getHandler().post(run);
    }

    /**
     * Runs the validation now if it is pending.
     */
    public void validateNow() {
        if (!invalid) {
            return;
        }
        invalid = false;
        thread.getHandler().removeCallbacks(run);
        task.run();
    }

    public void cancel() {
        invalid = false;
        thread.getHandler().removeCallbacks(run);
    }

    public void dispose() {
        cancel();
    }

    @Override
    public String toString() {
        return "ValidateAction " + name;
    }
}
