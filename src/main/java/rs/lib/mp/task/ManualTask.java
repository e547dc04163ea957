package rs.lib.mp.task;

/**
 * Finishes when its owner calls done().
 */
public class ManualTask extends LoadTask {
}
