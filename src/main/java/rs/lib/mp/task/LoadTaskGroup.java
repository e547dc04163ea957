package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its children and finishes when all of them have finished; an empty group finishes at
 * once. A child added with mode "successive" starts only after the children added before it
 * have finished; the others start when the group starts (or when added to a running group).
 * A child's error fails the group, and cancels the other children, unless the child is optional.
 * <p>
 * A watcher group starts none of its children: it starts when a child is added, drops children
 * as they finish, and finishes when none is left, ready to start again.
 */
public class LoadTaskGroup extends LoadTask {
    private final ArrayList<Task> children = new ArrayList<>();
    private final ArrayList<Task> successive = new ArrayList<>();
    private boolean watcher;

    public void setWatcher(boolean watcher) {
        this.watcher = watcher;
    }

    public List<Task> getChildren() {
        return children;
    }

    public void add(Task task) {
        add(task, false, null);
    }

    public void add(Task task, boolean optional) {
        add(task, optional, null);
    }

    public void add(Task task, boolean optional, String mode) {
        if (optional) {
            task.setOptional(true);
        }
        if (watcher && task.isFinished()) {
            return;
        }
        children.add(task);
        task.parents.add(this);
        if ("successive".equals(mode)) {
            successive.add(task);
        }
        if (watcher && !isRunning()) {
            start();
        } else if (isRunning()) {
            launch();
        }
    }

    public void removeChild(Task task) {
        if (!children.remove(task)) {
            return;
        }
        task.parents.remove(this);
        successive.remove(task);
        if (isRunning()) {
            launch();
        }
    }

    @Override
    void afterStart() {
        launch();
    }

    @Override
    protected void doCancel() {
        for (Task child : children.toArray(new Task[0])) {
            child.cancel();
        }
    }

    @Override
    void afterFinish() {
        if (watcher && !cancelled) {
            started = false;
            finished = false;
            error = null;
        }
    }

    void childFinished(Task child) {
        if (watcher) {
            children.remove(child);
            child.parents.remove(this);
        }
        if (!isRunning()) {
            return;
        }
        if (!watcher && child.getError() != null && !child.isOptional()) {
            error = child.getError();
            running = false;
            doCancel();
            finish();
            return;
        }
        launch();
    }

    private void launch() {
        if (!watcher) {
            boolean earlierFinished = true;
            for (Task child : children.toArray(new Task[0])) {
                if (!isRunning()) {
                    return;
                }
                if (!child.isStarted() && !child.isFinished() && (earlierFinished || !successive.contains(child))) {
                    child.start();
                }
                earlierFinished = earlierFinished && child.isFinished();
            }
        }
        if (!isRunning()) {
            return;
        }
        for (Task child : children) {
            if (!child.isFinished()) {
                return;
            }
        }
        finish();
    }
}
