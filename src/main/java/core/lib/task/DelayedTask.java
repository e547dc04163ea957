package core.lib.task;

import rs.lib.mp.task.LoadTask;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskEvent;

/**
 * Starts its task a delay after it starts itself, and finishes the way that task finishes (or
 * fails).
 */
public class DelayedTask extends LoadTask {
    private final long delayMs;
    private final Task task;
    private final Runnable startTask;

    public DelayedTask(long delayMs, Task task) {
        this.delayMs = delayMs;
        this.task = task;
        startTask = task::start;
        task.onFinishSignal.add((TaskEvent e) -> finishAs(task));
        // The task's own failure, even when held back for a retry (Landscape.contentLoadTaskStart),
        // ends the wait too; an error of one of its children is the task's own business.
        task.onErrorSignal.add((TaskEvent e) -> {
            if (e.getTask() == task) {
                finishAs(task);
            }
        });
    }

    @Override
    protected void doStart() {
        getThreadController().getHandler().postDelayed(startTask, delayMs);
    }

    @Override
    protected void doCancel() {
        getThreadController().getHandler().removeCallbacks(startTask);
        task.cancel();
    }
}
