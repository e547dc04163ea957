package rs.lib.android.bitmap;

import java.nio.ByteBuffer;

/**
 * Pixels in a heap ByteBuffer, rows from the top: 4 bytes a pixel (RGBA), or 1 for an 8-bit
 * (alpha) mask. The buffer is null once released.
 */
public class AndroidBitmapData extends BitmapData {
    protected ByteBuffer buffer;

    public AndroidBitmapData(int width, int height, ByteBuffer buffer) {
        super(width, height);
        this.buffer = buffer;
    }

    public ByteBuffer getBuffer() {
        return buffer;
    }
}
