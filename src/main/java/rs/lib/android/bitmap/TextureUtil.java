package rs.lib.android.bitmap;

import android.graphics.Bitmap;

public final class TextureUtil {
    private TextureUtil() {
    }

    /**
     * Wraps an Android Bitmap for upload; the name is what the texture is called.
     */
    public static RsBitmap createRsBitmap(Bitmap bitmap, String name) {
        return new RsBitmap(bitmap);
    }
}
