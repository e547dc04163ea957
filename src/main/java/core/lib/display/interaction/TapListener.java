/*
 * Turns raw pointer motion on one display object into tap events. Either public attach subscribes
 * onMotion to the target's motion signal, and detach unsubscribes it and clears the handler,
 * callback and pending press. onMotion tracks a single press: a down records where and when it
 * happened, a cancel or a drift past the slop drops it, and an up that passes the time check
 * becomes a TapEvent.
 */
package core.lib.display.interaction;

import android.content.res.Resources;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.InteractionEvent;
import rs.lib.mp.display.TapEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.RsMotionEvent;

/**
 * Hears taps on a display object, which attach makes interactive: a pointer that goes down on it and comes up
 * within 10 dp of where it went down, within 500 ms. The tap is handed to the handler (or
 * callback) and consumes the pointer up.
 */
public class TapListener {
    public interface Handler {
        void handle(TapEvent e);
    }

    public interface Callback {
        void handle(InteractionEvent e);
    }

    private static final long MAX_TAP_MS = 500;

    /**
     * The slop is 10 dp in pixels: on a screen of density 2 the pointer may drift 20 px and still
     * tap.
     */
    private final float slop = 10 * Resources.getSystem().getDisplayMetrics().density;
    private final EventListener<RsMotionEvent> onMotion = this::onMotion;
    private DisplayObject target;
    private Handler handler;
    private Callback callback;
    private boolean down;
    private float downX;
    private float downY;
    private long downTime;

    public void attach(DisplayObject target, Handler handler) {
        attach(target);
        this.handler = handler;
    }

    public void attach(DisplayObject target, Callback callback) {
        attach(target);
        this.callback = callback;
    }

    private void attach(DisplayObject target) {
        // Detaching first removes the old target's listener and any half-finished press, so one
        // listener serves only one target at a time.
        detach();
        this.target = target;
        target.setInteractive(true);
        target.onMotion.add(onMotion);
    }

    public void detach() {
        if (target != null) {
            target.onMotion.remove(onMotion);
        }
        target = null;
        handler = null;
        callback = null;
        down = false;
    }

    public void dispose() {
        detach();
    }

    private void onMotion(RsMotionEvent e) {
        if (e.isDown()) {
            down = true;
            downX = e.x;
            downY = e.y;
            downTime = e.time;
            return;
        }
        if (!down) {
            return;
        }
        // A drift past the slop ends the press at once, even before the up; a later up is then
        // ignored because down is false.
        if (e.action == RsMotionEvent.CANCEL || Math.hypot(e.x - downX, e.y - downY) > slop) {
            down = false;
            return;
        }
        if (!e.isUp()) {
            return;
        }
        down = false;
        // Timed from the down event: a down at 1000 ms and an up at 1600 ms are 600 ms apart, over
        // 500, so no tap.
        if (e.time - downTime > MAX_TAP_MS) {
            return;
        }
        // Only a real tap consumes the up; a rejected release is left for other listeners.
        e.consumed = true;
        TapEvent tap = new TapEvent(target, e.x, e.y);
        // Only one of handler and callback can be set, since each attach clears both before
        // setting its own.
        if (handler != null) {
            handler.handle(tap);
        } else if (callback != null) {
            callback.handle(tap);
        }
    }
}
