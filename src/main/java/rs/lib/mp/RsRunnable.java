package rs.lib.mp;

/**
 * A posted closure; any thread controller runs it as a RunnableTask.
 */
public interface RsRunnable extends RunnableTask {
}
