package rs.lib.mp.thread;

/**
 * A thread that runs a thread controller.
 */
public final class ThreadHost {
    private final ThreadController controller;

    public ThreadHost(ThreadController controller) {
        this.controller = controller;
    }

    public ThreadController getController() {
        return controller;
    }
}
