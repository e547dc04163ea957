package rs.lib.mp.engine.gl;

/**
 * The last stretch of a touch: from the previous point pushed to the current one, in texture
 * coordinates; both start at the given value (-1: no touch).
 */
public class TouchPath {
    private Vec2 previous;
    private Vec2 current;

    public TouchPath(float init) {
        previous = new Vec2(init);
        current = new Vec2(init);
    }

    public Vec2 getCurrent() {
        return current;
    }

    public void setCurrent(Vec2 current) {
        this.current = current;
    }

    public void push(Vec2 point) {
        previous = point;
    }

    /**
     * {previous x, previous y, current x, current y}.
     */
    public float[] toArray() {
        return new float[]{previous.getX(), previous.getY(), current.getX(), current.getY()};
    }
}
