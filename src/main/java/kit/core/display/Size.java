package kit.core.display;

/**
 * Width x and height y.
 */
public class Size {
    public float x;
    public float y;

    public Size(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
