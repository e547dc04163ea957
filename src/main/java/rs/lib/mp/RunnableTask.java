package rs.lib.mp;

/**
 * A piece of work to run, on a thread controller, a queue or a validation.
 */
public interface RunnableTask {
    void run();
}
