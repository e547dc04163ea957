package rs.lib.mp.task;

/**
 * A task that loads something. Its finish callbacks may take the finish event as a LoadTaskEvent.
 */
public abstract class LoadTask extends Task {
    public interface OnFinishCallback extends Task.Callback {
        void onFinish(LoadTaskEvent event);

        @Override
        default void onFinish(TaskEvent event) {
            onFinish((LoadTaskEvent) event);
        }
    }

    public interface OnFinishListener extends OnFinishCallback {
    }
}
