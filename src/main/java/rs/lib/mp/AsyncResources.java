package rs.lib.mp;

import java.util.ArrayList;

/**
 * Resources that become ready later. Each task given to {@link #whenReady} runs once: at once when
 * they are ready, otherwise when {@link #setReady()} is called.
 */
public class AsyncResources {
    private final ArrayList<RunnableTask> waiting = new ArrayList<>();
    private boolean ready;

    public boolean isReady() {
        return ready;
    }

    public void whenReady(RunnableTask task) {
        if (ready) {
            task.run();
        } else {
            waiting.add(task);
        }
    }

    public void setReady() {
        if (ready) {
            return;
        }
        ready = true;
        while (!waiting.isEmpty()) {
            waiting.remove(0).run();
        }
    }
}
