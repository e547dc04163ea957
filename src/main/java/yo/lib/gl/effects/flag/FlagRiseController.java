package yo.lib.gl.effects.flag;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

/**
 * Slides the host's flag from the pole foot (0, the part's origin) up to the pole top (topY -
 * bottomY) at a constant speed on ticker30, then unsubscribes itself.
 */
public class FlagRiseController {
    private boolean myIsStarted;
    private final FlagPart myHost;
    /**
     * Flag rise speed in pixels per second for vectorScale=1
     */
    private static float RISE_SPEED_VECTOR_PIXELS_PER_SECOND = 50;

    public FlagRiseController(FlagPart part) {
        myHost = part;
    }

    private void finish() {
        myIsStarted = false;
        myHost.getContext().ticker30.onTick.remove(onTick);
    }

    public void dispose() {
        // Only unsubscribes when a rise is still running; finish() has already removed the
        // listener once the flag reached the top.
        if (myIsStarted) {
            finish();
        }
    }
    public void start() {
        myIsStarted = true;
        myHost.getContext().ticker30.onTick.add(onTick);
        myRiseY = 0;
        myHost.getFlag().setY(0);
    }

    private EventListener<Event> onTick = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            float elapsedMs = FlagRiseController.this.myHost.getContext().ticker30.deltaMs;
            DisplayObject avatar = myHost.getFlag();
            // Example: 33 ms tick at vectorScale 1 gives 33 / 1000 * 50 = 1.65 pixels.
            float delta = elapsedMs / 1000 * RISE_SPEED_VECTOR_PIXELS_PER_SECOND * myHost.getVectorScale();
            // Y decreases while rising, so the top Y is expected to be smaller than the bottom Y.
            myRiseY -= delta;
            boolean finished = false;
            if (myRiseY < myHost.getTopY() - myHost.getBottomY()) {
                myRiseY = myHost.getTopY() - myHost.getBottomY();
                finished = true;
            }
            avatar.setY(myRiseY);

            if (finished) finish();
        }
    };

    private float myRiseY = 0;
}
