/*
 * A two-float vector with getters, setters and in-place add and scale.
 */
package rs.lib.mp.engine.gl;

/**
 * A mutable 2D vector; add and scale change it and return it.
 */
public class Vec2 {
    private float x;
    private float y;

    /**
     * Both components get v, as TouchPath uses for its start value.
     */
    public Vec2(float v) {
        this(v, v);
    }

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vec2(Vec2 other) {
        this(other.x, other.y);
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

    /**
     * add and scale change this vector and return it for chaining: (1,2).add((3,4)).scale(2) ends
     * as (8,12).
     */
    public Vec2 add(Vec2 other) {
        x += other.x;
        y += other.y;
        return this;
    }

    public Vec2 scale(float k) {
        x *= k;
        y *= k;
        return this;
    }
}
