package rs.lib.mp.task;

import rs.lib.mp.thread.ThreadController;

/**
 * Builds its task when it starts, on the given thread, runs it there, and finishes (on its own
 * thread) the way that task finished.
 */
public class BuilderTask extends LoadTask {
    private final ThreadController thread;
    private final TaskBuilder builder;
    private Task task;

    public BuilderTask(ThreadController thread, TaskBuilder builder) {
        this.thread = thread;
        this.builder = builder;
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        thread.execute(() -> {
            if (isFinished()) {
                return;
            }
            Task t = builder.build();
            task = t;
            t.onFinishSignal.add((TaskEvent e) -> home.execute(() -> finishAs(t)));
            t.start();
        });
    }

    @Override
    protected void doCancel() {
        Task t = task;
        if (t != null) {
            thread.execute(t::cancel);
        }
    }
}
