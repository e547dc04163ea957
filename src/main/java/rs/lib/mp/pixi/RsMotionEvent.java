package rs.lib.mp.pixi;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.PointerEvent;

/**
 * A touch delivered on a display object's onMotion; a listener that sets {@link #consumed} keeps
 * it from the object's ancestors.
 */
public class RsMotionEvent extends PointerEvent {
    public boolean consumed;

    public RsMotionEvent(int action, DisplayObject target, float x, float y, long time) {
        super(action, target, x, y, time);
    }
}
