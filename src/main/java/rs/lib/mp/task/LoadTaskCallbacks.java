/*
 * Holds a finish callback type that receives the event as a LoadTaskEvent.
 */
package rs.lib.mp.task;

public final class LoadTaskCallbacks {
    private LoadTaskCallbacks() {
    }

    public interface FinishCallback extends LoadTask.OnFinishCallback {
    }
}
