package rs.lib.mp.pixi;

import java.util.ArrayList;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.task.LoadTaskEvent;

/**
 * An atlas load asked for on demand: {@link #requestData} starts it and tells the callback the
 * data (null when the load failed or was cancelled).
 */
public class AtlasTask extends AtlasLoadTask {
    public interface Callback {
        void onReady(AtlasData data);
    }

    /**
     * Load order among waiting loads, higher first.
     */
    public int priority;
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private AtlasData data;

    public AtlasTask(Renderer renderer, String path, int filter) {
        super(renderer, path, filter);
    }

    public AtlasData getData() {
        if (data == null) {
            data = new AtlasData(requireAtlas());
        }
        return data;
    }

    public void requestData(Callback callback) {
        if (isFinished()) {
            callback.onReady(isSuccess() ? getData() : null);
            return;
        }
        callbacks.add(callback);
        start();
    }

    @Override
    protected void doFinish(LoadTaskEvent e) {
        Callback[] list = callbacks.toArray(new Callback[0]);
        callbacks.clear();
        for (Callback callback : list) {
            callback.onReady(isSuccess() ? getData() : null);
        }
    }
}
