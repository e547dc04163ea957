/*
 * doStart captures the path, the locator and the home thread controller, reads the bitmap on the
 * thread pool, and posts the bitmap or an error message back to finishLoad. finishLoad either
 * releases the bitmap, reports the error, or hands the bitmap to the texture. release uses the
 * same three-way choice of cache key as the load, so it frees the entry the load took. Builder
 * gives each reload a fresh task.
 */
package app.texture;

import java.io.IOException;

import app.core.android.resource.AndroidResourceLocator;
import rs.lib.android.bitmap.BitmapCache;
import rs.lib.android.bitmap.RsBitmap;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.gl.load.LoadTaskBuilder;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.resource.PathLocator;
import rs.lib.mp.resource.ResourceLocator;
import rs.lib.mp.thread.ThreadController;

/**
 * Loads a BitmapTexture's image from its path or locator through the BitmapCache on the worker
 * thread, then, on the thread the task was made on (the GL thread), gives it to the texture and
 * creates the GL texture.
 */
public class BitmapLoadTask extends LoadTask {
    private final BitmapTexture bitmapTexture;

    public BitmapLoadTask(BitmapTexture texture) {
        bitmapTexture = texture;
        this.texture = texture;
        setName("BitmapLoadTask " + (texture.getPath() != null ? texture.getPath() : texture.getResourceLocator()));
    }

    @Override
    protected void doStart() {
        // Read here, before the worker starts, so the worker can post back to the thread that
        // started the task.
        ThreadController home = getThreadController();
        String path = bitmapTexture.getPath();
        ResourceLocator locator = bitmapTexture.getResourceLocator();
        ThreadPool.getExecutor().post(() -> {
            RsBitmap bitmap = null;
            String error = null;
            try {
                if (path != null) {
                    bitmap = BitmapCache.instance.getPath(path);
                } else if (locator instanceof PathLocator) {
                    bitmap = BitmapCache.instance.getPath(((PathLocator) locator).getPath());
                } else if (locator instanceof AndroidResourceLocator) {
                    bitmap = BitmapCache.instance.getResource(((AndroidResourceLocator) locator).getResource());
                } else {
                    error = "nothing to load";
                }
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e);
            }
            RsBitmap loaded = bitmap;
            String failure = error;
            home.post(() -> finishLoad(loaded, path, failure));
        });
    }

    private void finishLoad(RsBitmap bitmap, String path, String error) {
        // The task may have finished or the texture may have been disposed while the load ran; the
        // loaded bitmap still holds a cache entry, which release gives back.
        if (isFinished() || bitmapTexture.isDisposed()) {
            if (bitmap != null) {
                release(path);
            }
            return;
        }
        if (error != null) {
            errorFinish(new RsError("loadError", error));
            return;
        }
        // A bitmap loaded by path is handed over with that path; a bitmap loaded through a locator
        // is handed over without one.
        if (path != null) {
            bitmapTexture.setRsBitmap(bitmap, path);
        } else {
            bitmapTexture.setBitmap(bitmap);
        }
        bitmapTexture.createGLTexture();
        done();
    }

    private void release(String path) {
        ResourceLocator locator = bitmapTexture.getResourceLocator();
        if (path != null) {
            BitmapCache.instance.releasePath(path);
        } else if (locator instanceof PathLocator) {
            BitmapCache.instance.releasePath(((PathLocator) locator).getPath());
        } else if (locator instanceof AndroidResourceLocator) {
            BitmapCache.instance.releaseResource(((AndroidResourceLocator) locator).getResource());
        }
    }

    /**
     * Makes a new load task for the texture each time it must be (re)loaded.
     */
    public static class Builder implements LoadTaskBuilder {
        private final BitmapTexture texture;

        public Builder(BitmapTexture texture) {
            this.texture = texture;
        }

        @Override
        public LoadTask create() {
            return new BitmapLoadTask(texture);
        }
    }
}
