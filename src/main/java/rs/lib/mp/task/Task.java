package rs.lib.mp.task;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.Threads;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

/**
 * A unit of work that starts once and finishes once: done, failed with an error, or cancelled.
 * Subclasses do their work in {@link #doInit()} / {@link #doStart()} and end it with
 * {@link #done()} or {@link #errorFinish(RsError)}. On finish, {@link #doFinish(LoadTaskEvent)},
 * then {@link #onFinishCallback}, then {@link #onFinishSignal} run, then the groups that hold the
 * task hear of it. {@link #cancel()} finishes at once.
 */
public abstract class Task {
    public interface Callback {
        void onFinish(TaskEvent event);
    }

    public interface OnFinishListener extends Callback {
    }

    public final Signal<TaskEvent> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    /**
     * Told of this task's error, then each holding group's signal is; a listener may hold the
     * task with preventDefault().
     */
    public final Signal<TaskEvent> onErrorSignal = new Signal<>();
    public Callback onFinishCallback;

    private final ThreadController threadController = Threads.currentOrMain();
    private String name;
    boolean started;
    boolean running;
    boolean finished;
    boolean cancelled;
    private boolean optional;
    RsError error;
    final ArrayList<LoadTaskGroup> parents = new ArrayList<>();
    final TaskEvent.Resumer resumer = this::resume;

    /**
     * The controller of the thread the task was made on.
     */
    public ThreadController getThreadController() {
        return threadController;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public RsError getError() {
        return error;
    }

    /**
     * An optional task's error does not fail the group that holds it.
     */
    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> f) {
        onFinishCallback = f::invoke;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        running = true;
        onStartSignal.dispatch(new LoadTaskEvent("start", this));
        if (finished) {
            return;
        }
        doInit();
        if (finished) {
            return;
        }
        doStart();
        if (!finished) {
            afterStart();
        }
    }

    /**
     * Finishes the task now, as cancelled.
     */
    public void cancel() {
        if (finished || cancelled) {
            return;
        }
        cancelled = true;
        running = false;
        doCancel();
        finish();
    }

    /**
     * Finishes the task successfully.
     */
    public void done() {
        if (finished) {
            return;
        }
        started = true;
        finish();
    }

    public void dispose() {
        onFinishCallback = null;
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(LoadTaskEvent e) {
    }

    /**
     * Fails the task, unless a listener of the error holds it back until resumed.
     */
    protected void errorFinish(RsError e) {
        if (finished) {
            return;
        }
        error = e;
        LoadTaskEvent event = new LoadTaskEvent("error", this);
        tellError(event);
        if (!event.isDefaultPrevented()) {
            finish();
        }
    }

    /**
     * Finishes this task the way the inner task that it stands for finished.
     */
    protected final void finishAs(Task inner) {
        if (inner.isCancelled()) {
            cancel();
        } else if (inner.getError() != null) {
            errorFinish(inner.getError());
        } else {
            done();
        }
    }

    void afterStart() {
    }

    void afterFinish() {
    }

    final void finish() {
        if (finished) {
            return;
        }
        running = false;
        finished = true;
        LoadTaskEvent e = new LoadTaskEvent("finish", this);
        doFinish(e);
        if (onFinishCallback != null) {
            onFinishCallback.onFinish(e);
        }
        onFinishSignal.dispatch(e);
        for (LoadTaskGroup parent : parents.toArray(new LoadTaskGroup[0])) {
            parent.childFinished(this);
        }
        afterFinish();
    }

    void tellError(TaskEvent event) {
        onErrorSignal.dispatch(event);
        for (LoadTaskGroup parent : parents.toArray(new LoadTaskGroup[0])) {
            if (!event.isDefaultPrevented()) {
                parent.tellError(event);
            }
        }
    }

    private void resume(boolean success, boolean allowRetries) {
        if (finished) {
            return;
        }
        if (!success && allowRetries) {
            error = null;
            started = false;
            running = false;
            start();
            return;
        }
        if (success) {
            error = null;
        }
        finish();
    }
}
