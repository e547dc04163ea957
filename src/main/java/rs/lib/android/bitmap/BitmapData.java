package rs.lib.android.bitmap;

/**
 * Pixels of an image: width x height.
 */
public class BitmapData {
    public int width;
    public int height;

    public BitmapData(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
