package rs.lib.gl.effect;

import app.texture.Texture;
import rs.lib.mp.display.DisplayObject;

/**
 * Stand-in for the waving flag mesh: keeps its texture, size and wind speed; draws nothing.
 */
public class Flag extends DisplayObject {
    private final Texture texture;
    private float windSpeed;

    public Flag(Texture texture) {
        this.texture = texture;
    }

    public void setSize(int width, int height) {
        setSize((float) width, (float) height);
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }
}
