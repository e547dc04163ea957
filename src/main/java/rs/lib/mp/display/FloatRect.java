/*
 * Holds the four floats of a rectangle behind getters and setters and prints them as "(x, y,
 * width, height)"; nothing links or checks the fields.
 */
package rs.lib.mp.display;

/**
 * A rectangle: left x, top y, width, height.
 */
public class FloatRect {
    private float x;
    private float y;
    private float width;
    private float height;

    public FloatRect() {
    }

    public FloatRect(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public void setX(float value) {
        x = value;
    }

    public float getY() {
        return y;
    }

    public void setY(float value) {
        y = value;
    }

    public float getWidth() {
        return width;
    }

    /**
     * Stored as given with no check, so a zero or negative width is kept.
     */
    public void setWidth(float value) {
        width = value;
    }

    public float getHeight() {
        return height;
    }

    /**
     * As with width, any value is kept, zero or negative included.
     */
    public void setHeight(float value) {
        height = value;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + width + ", " + height + ")";
    }
}
