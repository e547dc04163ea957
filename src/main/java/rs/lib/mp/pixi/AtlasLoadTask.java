package rs.lib.mp.pixi;

import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.display.AtlasSource;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.task.LoadTask;
import rs.lib.mp.thread.ThreadController;

/**
 * Loads the atlas at a path (see AtlasSource): the file is read on the worker thread, the
 * textures are made on the thread the task was made on (the GL thread). The task shows in its
 * renderer's task queue when started.
 */
public class AtlasLoadTask extends LoadTask {
    protected final Renderer renderer;
    protected final String path;
    protected final int filter;
    /**
     * The atlas, once loaded.
     */
    public TextureAtlas atlas;

    public AtlasLoadTask(Renderer renderer, String path, int filter) {
        this.renderer = renderer;
        this.path = path;
        this.filter = filter;
        setName("AtlasLoadTask " + path);
    }

    public TextureAtlas requireAtlas() {
        if (atlas == null) {
            throw new IllegalStateException("atlas is not loaded, path=" + path);
        }
        return atlas;
    }

    @Override
    protected void doStart() {
        renderer.getTaskQueue().add(this);
        ThreadController home = getThreadController();
        ThreadPool.getExecutor().post(() -> {
            AtlasSource source = null;
            String error = null;
            try {
                source = AtlasSource.read(path);
            } catch (Exception e) {
                error = String.valueOf(e);
            }
            AtlasSource read = source;
            String failure = error;
            home.post(() -> finishLoad(read, failure));
        });
    }

    private void finishLoad(AtlasSource source, String error) {
        if (isFinished()) {
            if (source != null) {
                source.release();
            }
            return;
        }
        if (error != null) {
            errorFinish(new RsError("loadError", error + ", path=" + path));
            return;
        }
        atlas = source.createAtlas(renderer.getGlContext(), filter);
        doLoaded(source);
        done();
    }

    /**
     * Called when the atlas is made, before the task finishes.
     */
    protected void doLoaded(AtlasSource source) {
    }

    /**
     * Also releases the atlas.
     */
    @Override
    public void dispose() {
        super.dispose();
        if (atlas != null) {
            atlas.dispose();
        }
    }
}
