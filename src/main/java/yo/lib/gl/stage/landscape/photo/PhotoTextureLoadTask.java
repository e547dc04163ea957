/*
 * Builds the RGBA photo texture of a landscape view off the GL thread. A bounds-only decode sizes
 * the photo, and decode loads it at a power-of-two sample size. The mask is decoded, stretched to
 * the same size, and the loop writes land coverage into each pixel's alpha. The bitmap and sample
 * size are posted back to the task's thread controller, which gives them to the texture and stores
 * the optional sky mask for getMaskBitmap8.
 */
package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import app.texture.BitmapTexture;
import main.data.landscape.local.files.LandscapeFileManager;
import rs.lib.mp.RsError;
import rs.lib.mp.ThreadPool;
import rs.lib.mp.gl.load.LoadTaskBuilder;
import rs.lib.mp.pixi.LoadTask;
import rs.lib.mp.thread.ThreadController;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;

/**
 * Loads a view's photo ([view id_]photo.jpg) with its mask ([view id_]mask.png: white, or opaque, is
 * land; black, or clear, is sky; stretched to the photo) into the texture: the photo's colours
 * with the land as alpha. The photo is decoded a power of two smaller while it is larger than
 * {@link #MAX_SIZE} (the texture's sample size). With createMaskBitmap8 it also keeps the mask at
 * the photo's size as an ALPHA_8 bitmap, opaque where the sky is.
 */
public class PhotoTextureLoadTask extends LoadTask {
    public static final int MAX_SIZE = 2048;
    /**
     * Read on the worker thread during the load, so it has to be set before the task starts.
     */
    public boolean createMaskBitmap8;
    private final BitmapTexture photoTexture;
    private final LandscapeViewInfo info;
    private final boolean cleanAlphaForFirstPixelRow;
    private Bitmap maskBitmap8;

    public PhotoTextureLoadTask(BitmapTexture texture, LandscapeViewInfo info, boolean cleanAlphaForFirstPixelRow) {
        photoTexture = texture;
        this.texture = texture;
        this.info = info;
        this.cleanAlphaForFirstPixelRow = cleanAlphaForFirstPixelRow;
        setName("PhotoTextureLoadTask " + info.landscapeInfo.getId());
    }

    public Bitmap getMaskBitmap8() {
        return maskBitmap8;
    }

    @Override
    protected void doStart() {
        ThreadController home = getThreadController();
        // A view without an id uses the bare names photo.jpg and mask.png; a view with id v uses
        // v_photo.jpg and v_mask.png.
        String prefix = info.id == null ? "" : info.id + "_";
        ThreadPool.getExecutor().post(() -> {
            Bitmap photo = null;
            Bitmap mask8 = null;
            int sampleSize = 1;
            String error = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                // Reads only the header into outWidth and outHeight; no pixels are allocated.
                bounds.inJustDecodeBounds = true;
                try (InputStream in = LandscapeFileManager.open(info.landscapeInfo, prefix + "photo.jpg")) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                // Doubles the sample size until the longer side fits. For a 5000x3000 photo,
                // 5000/2 = 2500 is over 2048 and 5000/4 = 1250 is not, so the sample size is 4.
                while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIZE) {
                    sampleSize *= 2;
                }
                photo = decode(info.landscapeInfo, prefix + "photo.jpg", sampleSize);
                int w = photo.getWidth();
                int h = photo.getHeight();
                // The mask is decoded at full size and scaled with filtering to the photo's exact
                // size, so both pixel arrays line up index for index.
                Bitmap mask = Bitmap.createScaledBitmap(decode(info.landscapeInfo, prefix + "mask.png", 1), w, h, true);
                int[] pixels = new int[w * h];
                int[] maskPixels = new int[w * h];
                photo.getPixels(pixels, 0, w, 0, 0, w, h);
                mask.getPixels(maskPixels, 0, w, 0, 0, w, h);
                mask.recycle();
                for (int i = 0; i < pixels.length; i++) {
                    int m = maskPixels[i];
                    // Land coverage is the mask's red weighted by its alpha. Opaque white gives
                    // 255 and black or clear gives 0; red 200 at alpha 128 gives 200*128/255 =
                    // 100. With cleanAlphaForFirstPixelRow the first w indices, the top row, are
                    // forced to sky.
                    int land = cleanAlphaForFirstPixelRow && i < w ? 0 : Color.alpha(m) * Color.red(m) / 255;
                    // Keeps the photo's RGB and replaces its alpha with the land value.
                    pixels[i] = land << 24 | pixels[i] & 0xffffff;
                    // This parses as (255 - land) << 24, so the inverse coverage fills the alpha
                    // byte and the mask is opaque where the sky is.
                    maskPixels[i] = 255 - land << 24;
                }
                photo.setPixels(pixels, 0, w, 0, 0, w, h);
                if (createMaskBitmap8) {
                    mask8 = Bitmap.createBitmap(w, h, Bitmap.Config.ALPHA_8);
                    // Writing packed ints into an ALPHA_8 bitmap keeps only their alpha bytes.
                    mask8.setPixels(maskPixels, 0, w, 0, 0, w, h);
                }
            } catch (IOException | RuntimeException e) {
                error = String.valueOf(e);
            }
            Bitmap loaded = photo;
            Bitmap loadedMask = mask8;
            int loadedSampleSize = sampleSize;
            String failure = error;
            home.post(() -> {
                // If the task finished meanwhile or the texture was disposed, the decoded result
                // is ignored.
                if (isFinished() || photoTexture.isDisposed()) {
                    return;
                }
                if (failure != null) {
                    errorFinish(new RsError("loadError", failure));
                    return;
                }
                // The sample size is recorded with the bitmap; 4 means the texture is a quarter of
                // the photo's width and height.
                photoTexture.setSampleSize(loadedSampleSize);
                photoTexture.selectAndroidBitmap(loaded);
                maskBitmap8 = loadedMask;
                done();
            });
        });
    }

    /**
     * Decodes a landscape's image file (mutable), sampleSize times smaller.
     */
    static Bitmap decode(LandscapeInfo info, String fileName, int sampleSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Mutable so the photo can be rewritten in place with setPixels once the alpha is merged.
        options.inMutable = true;
        Bitmap bitmap;
        try (InputStream in = LandscapeFileManager.open(info, fileName)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // decodeStream returns null for data it cannot decode; throwing IOException makes the
        // callers' catch report this as a load error.
        if (bitmap == null) {
            throw new IOException("not an image: " + fileName);
        }
        return bitmap;
    }

    public static class Builder implements LoadTaskBuilder {
        /**
         * Given to every task this builder creates; false unless set.
         */
        public boolean cleanAlphaForFirstPixelRow;
        private final BitmapTexture texture;
        private final LandscapeViewInfo info;

        public Builder(BitmapTexture texture, LandscapeViewInfo info) {
            this.texture = texture;
            this.info = info;
        }

        @Override
        public LoadTask create() {
            return new PhotoTextureLoadTask(texture, info, cleanAlphaForFirstPixelRow);
        }
    }
}
