package rs.lib.gl.effect;

import app.texture.Texture;
import rs.lib.mp.display.DisplayObject;

/**
 * Stand-in for the rainbow arc mesh: keeps its texture, radius, arc (radians) and band width
 * (the width); draws nothing.
 */
public class RainbowEffect extends DisplayObject {
    private final Texture texture;
    private float radius;
    private float arcStart;
    private float arcEnd;

    public RainbowEffect(Texture texture) {
        this.texture = texture;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setArc(float start, float end) {
        arcStart = start;
        arcEnd = end;
    }
}
