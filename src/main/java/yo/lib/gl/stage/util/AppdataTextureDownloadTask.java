/*
 * Fetches an image into local storage on a worker thread. It then loads the image through the
 * shared BitmapCache and passes it to an AppdataTexture on the task's own thread. The local path
 * mirrors the server path under appdata/ in the app's files directory, so each server path maps to
 * one local file. If the task has finished or the texture is disposed when the result arrives, the
 * cache entry is released instead of being handed over.
 */
package yo.lib.gl.stage.util;

import java.io.File;
import java.io.IOException;

import base.core.download.FileDownloadTask;
import rs.lib.android.bitmap.BitmapCache;
import rs.lib.android.bitmap.RsBitmap;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.gl.load.LoadTaskBuilder;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.thread.ThreadController;

/**
 * Downloads an app-data image from the app-data server (URL + its server path) into appdata/ of
 * the app's files, where it stays, and gives it to the texture (the GL texture is left to the
 * caller).
 */
public class AppdataTextureDownloadTask extends LoadTask {
    public static final String URL = "https://appdata.example.com/appdata/";
    private final AppdataTexture appdataTexture;
    private final String serverPath;

    public AppdataTextureDownloadTask(AppdataTexture texture, String serverPath) {
        appdataTexture = texture;
        this.texture = texture;
        this.serverPath = serverPath;
        setName("AppdataTextureDownloadTask " + serverPath);
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        // Resolved on the starting thread before the worker runs; the same path is used later both
        // to read the cache entry and to release it.
        String path = new File(ContextProvider.instance.requireContext().getFilesDir(), "appdata/" + serverPath).getPath();
        ThreadPool.getExecutor().post(() -> {
            RsBitmap bitmap = null;
            String error = null;
            try {
                FileDownloadTask.download(URL + serverPath, new File(path));
                // Its counterpart is releasePath, called below when the bitmap is not passed on.
                bitmap = BitmapCache.instance.getPath(path);
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e);
            }
            RsBitmap loaded = bitmap;
            String failure = error;
            home.post(() -> {
                if (isFinished() || appdataTexture.isDisposed()) {
                    if (loaded != null) {
                        BitmapCache.instance.releasePath(path);
                    }
                    return;
                }
                // A failed download or decode ends the task with a loadError that carries the
                // exception's text.
                if (failure != null) {
                    errorFinish(new RsError("loadError", failure));
                    return;
                }
                appdataTexture.setRsBitmap(loaded, path);
                done();
            });
        });
    }

    public static class Builder implements LoadTaskBuilder {
        private final AppdataTexture texture;
        private final String serverPath;

        public Builder(AppdataTexture texture, String serverPath) {
            this.texture = texture;
            this.serverPath = serverPath;
        }

        @Override
        public LoadTask create() {
            return new AppdataTextureDownloadTask(texture, serverPath);
        }
    }
}
