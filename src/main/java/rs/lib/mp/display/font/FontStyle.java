package rs.lib.mp.display.font;

/**
 * A text style: font size in pixels.
 */
public class FontStyle {
    public final float size;

    public FontStyle(float size) {
        this.size = size;
    }

    public float getLineHeight() {
        return size * 1.2f;
    }
}
