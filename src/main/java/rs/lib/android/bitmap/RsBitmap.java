package rs.lib.android.bitmap;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import rs.lib.mp.Logger;

/**
 * The pixels of an Android Bitmap, copied for upload to a texture. release() frees both.
 */
public class RsBitmap extends AndroidBitmapData {
    private Bitmap bitmap;

    public RsBitmap(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight(), copyPixels(bitmap));
        this.bitmap = bitmap;
    }

    /**
     * Pixels with no Android bitmap behind them, e.g. a gray map (one byte a pixel).
     */
    public RsBitmap(int width, int height, ByteBuffer buffer) {
        super(width, height, buffer);
    }

    private static ByteBuffer copyPixels(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.position(0);
        return buffer;
    }

    /**
     * Frees the pixels; name tells the log whose they were.
     */
    public void release(String name) {
        Logger.debug("RsBitmap.release(), name=" + name);
        buffer = null;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
