package rs.lib.mp.gl;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * The stage of a GL renderer. {@link #onSizeChange} is the stage's onResize.
 */
public class GlStage extends Stage {
    public final Signal<Event> onSizeChange = onResize;

    public GlStage(Renderer renderer) {
        super(renderer);
    }
}
