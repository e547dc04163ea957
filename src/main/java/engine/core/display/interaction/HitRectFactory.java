package engine.core.display.interaction;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatRect;

public final class HitRectFactory {
    public static final HitRectFactory INSTANCE = new HitRectFactory();

    private HitRectFactory() {
    }

    /**
     * A hit rect covering the object as it is now: its bounds in its own coordinates.
     */
    public FloatRect create(DisplayObject dob) {
        FloatRect bounds = dob.getLocalBounds();
        return bounds != null ? bounds : new FloatRect();
    }
}
