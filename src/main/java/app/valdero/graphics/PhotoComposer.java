package app.valdero.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;

/**
 * Makes the picture of a photo landscape: the photo with its sky made transparent by the mask
 * (land = mask alpha x red; opaque white is land), the land's outline blurred by the manifest's
 * mask blur radius (0..1 of {@link #MAX_BLUR} of the photo's shorter side, times its blur scale).
 * A landscape that wants no sky, or has no mask, shows the whole photo. Always a new bitmap.
 */
public final class PhotoComposer {
    public static final float MAX_BLUR = 0.05f;

    private PhotoComposer() {
    }

    public static Bitmap compose(LandscapeInfo info, Bitmap photo, Bitmap mask) {
        LandscapeViewManifest view = info.getManifest().getDefaultView();
        Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
        if (mask == null || !view.wantSky()) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] land = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        mask.getPixels(land, 0, w, 0, 0, w, h);
        for (int i = 0; i < land.length; i++) {
            land[i] = Color.alpha(land[i]) * Color.red(land[i]) / 255;
        }
        float blur = view.getMaskBlurRadius();
        if (!Float.isNaN(blur)) {
            int r = Math.round(blur * view.getMaskBlurScale() * MAX_BLUR * Math.min(w, h));
            boxBlur(land, w, h, r, 1, w);
            boxBlur(land, h, w, r, w, 1);
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = land[i] << 24 | pixels[i] & 0xffffff;
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each line of values over 2r+1 neighbours (edges repeated); a line runs n values
     * step apart, and lines start lineStep apart.
     */
    private static void boxBlur(int[] a, int n, int lines, int r, int step, int lineStep) {
        if (r < 1) {
            return;
        }
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < n; i++) {
                line[i] = a[start + i * step];
            }
            int sum = 0;
            for (int i = -r; i <= r; i++) {
                sum += line[Math.max(0, Math.min(n - 1, i))];
            }
            for (int i = 0; i < n; i++) {
                a[start + i * step] = sum / (2 * r + 1);
                sum += line[Math.min(n - 1, i + r + 1)] - line[Math.max(0, i - r)];
            }
        }
    }
}
