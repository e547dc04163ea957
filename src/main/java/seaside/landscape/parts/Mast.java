package seaside.landscape.parts;

import rs.lib.mp.display.DisplayObject;

/**
 * One swaying mast: its image, the y it sways about, and its sway phase (radians), speed and
 * amplitude (degrees).
 */
public class Mast {
    public final DisplayObject image;
    public float baseY;
    public float phase;
    public float speed;
    public float amplitude;

    public Mast(DisplayObject image) {
        this.image = image;
    }
}
