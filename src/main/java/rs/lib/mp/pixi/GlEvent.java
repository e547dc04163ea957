package rs.lib.mp.pixi;

import rs.lib.mp.event.Event;

/**
 * An input event of the GL view, made on the UI thread.
 */
public class GlEvent extends Event {
    public final long time;

    public GlEvent(String type, long time) {
        super(type);
        this.time = time;
    }
}
