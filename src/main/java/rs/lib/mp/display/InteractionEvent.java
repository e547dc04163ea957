package rs.lib.mp.display;

import rs.lib.mp.event.Event;

/**
 * An event of the user's interaction with a display object, at stage coordinates x, y.
 */
public class InteractionEvent extends Event {
    public final DisplayObject target;
    public final float x;
    public final float y;

    public InteractionEvent(String type, DisplayObject target, float x, float y) {
        super(type);
        this.target = target;
        this.x = x;
        this.y = y;
    }
}
