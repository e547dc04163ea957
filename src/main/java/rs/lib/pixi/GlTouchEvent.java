package rs.lib.pixi;

import android.view.MotionEvent;

import rs.lib.mp.pixi.GlEvent;

/**
 * A touch on the GL view, holding the Android MotionEvent.
 */
public class GlTouchEvent extends GlEvent {
    private final MotionEvent event;

    public GlTouchEvent(MotionEvent event, long time) {
        super("touch", time);
        this.event = event;
    }

    public Object nativeEvent() {
        return event;
    }
}
