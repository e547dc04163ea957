package core.gl.scene.actor;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A moving thing of a scene: a container of its display object that, while playing, ticks with
 * its ticker ({@link #tick(long)} gets the ms since the last tick).
 */
public class Actor extends DisplayObjectContainer {
    private Ticker ticker;
    private boolean isPlay;
    private final EventListener<Event> onTick = e -> tick(ticker.deltaMs);

    public Actor(DisplayObject dob) {
        if (dob != null) {
            addChild(dob);
        }
    }

    public boolean isPlay() {
        return isPlay;
    }

    public void setPlay(boolean play) {
        if (isPlay == play) {
            return;
        }
        isPlay = play;
        updateTicking();
    }

    public Ticker getTicker() {
        return ticker;
    }

    public void setTicker(Ticker value) {
        if (ticker == value) {
            return;
        }
        if (ticker != null) {
            ticker.onTick.remove(onTick);
        }
        ticker = value;
        updateTicking();
    }

    private void updateTicking() {
        if (ticker == null) {
            return;
        }
        if (isPlay && !isDisposed()) {
            if (!ticker.onTick.has(onTick)) {
                ticker.onTick.add(onTick);
            }
        } else {
            ticker.onTick.remove(onTick);
        }
    }

    protected void tick(long ms) {
    }

    @Override
    protected void doDispose() {
        setTicker(null);
        super.doDispose();
    }
}
