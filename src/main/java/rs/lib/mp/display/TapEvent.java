package rs.lib.mp.display;

/**
 * A tap (pointer down and up close together) on a display object.
 */
public class TapEvent extends InteractionEvent {
    public TapEvent(DisplayObject target, float x, float y) {
        super("tap", target, x, y);
    }
}
