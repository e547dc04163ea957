package rs.lib.mp.engine.gl;

import rs.lib.mp.display.FloatRect;

/**
 * Stand-in for the GL quad that draws a rectangle (clip space) with a texture rectangle: draws
 * nothing.
 */
public class Quad {
    public void draw(FloatRect rect, FloatRect texRect) {
    }
}
