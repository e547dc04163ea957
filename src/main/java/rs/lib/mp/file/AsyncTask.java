package rs.lib.mp.file;

import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.task.Task;
import rs.lib.mp.task.TaskResult;
import rs.lib.mp.thread.ThreadController;

/**
 * Runs {@link #doRun()} on the worker thread, then, back on the thread the task was made on,
 * {@link #doFinish(TaskResult)}, and finishes (with an error when doRun threw).
 */
public abstract class AsyncTask<T> extends Task {
    protected abstract void doRun();

    protected void doFinish(TaskResult result) {
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        ThreadPool.getExecutor().post(() -> {
            RsError error = null;
            try {
                doRun();
            } catch (RuntimeException e) {
                error = new RsError("error", String.valueOf(e));
            }
            RsError result = error;
            home.post(() -> {
                if (isFinished()) {
                    return;
                }
                doFinish(new TaskResult(result));
                if (result != null) {
                    errorFinish(result);
                } else {
                    done();
                }
            });
        });
    }
}
