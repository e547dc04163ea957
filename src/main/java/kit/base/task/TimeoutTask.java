package kit.base.task;

import rs.lib.mp.task.LoadTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

/**
 * Runs its task and finishes the way it finishes, or finishes (successfully) when the timeout
 * passes first, leaving the task to go on.
 */
public class TimeoutTask extends LoadTask {
    private final long timeoutMs;
    private final Task task;
    private final Runnable timeout = this::done;

    public TimeoutTask(long timeoutMs, Task task) {
        this.timeoutMs = timeoutMs;
        this.task = task;
        task.onFinishSignal.add((TaskEvent e) -> finishAs(task));
    }

    @Override
    protected void doStart() {
        getThreadController().getHandler().postDelayed(timeout, timeoutMs);
        task.start();
    }

    @Override
    protected void doCancel() {
        task.cancel();
    }

    @Override
    protected void doFinish(rs.lib.mp.task.LoadTaskEvent e) {
        getThreadController().getHandler().removeCallbacks(timeout);
    }
}
