package rs.lib.mp.task;

import rs.lib.mp.RsError;

/**
 * What the worker part of an AsyncTask ended with.
 */
public class TaskResult {
    private final RsError error;

    public TaskResult(RsError error) {
        this.error = error;
    }

    public RsError getError() {
        return error;
    }
}
