/*
 * Loads a one-channel map image off the GL thread and gives it to a BitmapTexture as one-byte
 * luminance. doStart decodes the file on a ThreadPool worker through PhotoTextureLoadTask.decode
 * and packs each pixel's red channel into a byte array wrapped as an RsBitmap. It then posts back
 * to the task's own thread controller, where the texture is set up and the task finishes. The
 * Builder fixes the sample size when it creates a task, so changing startSampleSize later affects
 * only tasks created after the change.
 */
package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.texture.BitmapTexture;
import rs.lib.android.bitmap.RsBitmap;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.gl.load.LoadTaskBuilder;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.thread.ThreadController;
import yo.lib.gl.stage.landscape.LandscapeInfo;

/**
 * Loads a gray map of a landscape (a depth, parallax or water mask image) into the texture as
 * GL_LUMINANCE, one byte a pixel (the image's red), decoded startSampleSize times smaller.
 */
public class LandscapeGrayscaleTextureLoadTask extends LoadTask {
    private final BitmapTexture grayTexture;
    private final LandscapeInfo info;
    private final String fileName;
    private final int sampleSize;

    public LandscapeGrayscaleTextureLoadTask(BitmapTexture texture, LandscapeInfo info, String fileName, int sampleSize) {
        grayTexture = texture;
        // The same object is kept twice: as the inherited LoadTask texture, and as grayTexture
        // with its BitmapTexture type for the calls made on completion.
        this.texture = texture;
        this.info = info;
        this.fileName = fileName;
        this.sampleSize = sampleSize;
        setName("LandscapeGrayscaleTextureLoadTask " + fileName);
    }

    @Override
    protected void doStart() {
        // Captured before the work is posted, so the result comes back on the thread that started
        // the task; the texture and the task state are touched only there.
        ThreadController home = getThreadController();
        ThreadPool.getExecutor().post(() -> {
            RsBitmap gray = null;
            String error = null;
            try {
                Bitmap bitmap = PhotoTextureLoadTask.decode(info, fileName, sampleSize);
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                int[] pixels = new int[w * h];
                bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
                // The Android bitmap is freed once its pixels are copied. For a 1000x500 image the
                // int array holds 500000 pixels, and the byte array below holds 500000 bytes.
                bitmap.recycle();
                byte[] bytes = new byte[w * h];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) Color.red(pixels[i]);
                }
                gray = new RsBitmap(w, h, ByteBuffer.wrap(bytes));
            } catch (IOException | RuntimeException e) {
                // The exception's text becomes the error message, and gray stays null.
                error = String.valueOf(e);
            }
            RsBitmap loaded = gray;
            String failure = error;
            home.post(() -> {
                // If the task finished meanwhile or the texture was disposed, the result is
                // dropped without reporting an error.
                if (isFinished() || grayTexture.isDisposed()) {
                    return;
                }
                if (failure != null) {
                    errorFinish(new RsError("loadError", failure));
                    return;
                }
                grayTexture.setSampleSize(sampleSize);
                grayTexture.setRsBitmapAndResetPath(loaded);
                // One component a pixel matches the one byte a pixel packed above.
                grayTexture.setComponents(1);
                grayTexture.setPixelFormat(GLES20.GL_LUMINANCE);
                done();
            });
        });
    }

    public static class Builder implements LoadTaskBuilder {
        /**
         * Sample size 2 decodes the map at half width and half height: a 2048x1024 map becomes
         * 1024x512.
         */
        public int startSampleSize = 2;
        private final BitmapTexture texture;
        private final LandscapeInfo info;
        private final String fileName;

        public Builder(BitmapTexture texture, LandscapeInfo info, String fileName) {
            this.texture = texture;
            this.info = info;
            this.fileName = fileName;
        }

        @Override
        public LoadTask create() {
            return new LandscapeGrayscaleTextureLoadTask(texture, info, fileName, startSampleSize);
        }
    }
}
