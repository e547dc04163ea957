/*
 * A timer spawns a wagon on a random side, and context.ticker30 moves each wagon by its own speed,
 * disposing it once it is off the land. The wagons and speeds lists are parallel: entry i of one
 * belongs to entry i of the other, so they are added to and removed from together. doPlay starts
 * or stops the ticker and the timer, and attach, detach and play do nothing without a display
 * object.
 */
package app.winter.landscape;

import java.util.ArrayList;

import kit.core.util.RandomUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Wagons on the far road ("drivingWagons", a container on the road line): while playing, one
 * (symbol "Wagon") sets off every 10-40 s from a random side and drives across the land at 10-20
 * vector units a second; it is gone past the other side. Lit for their distance.
 */
public class DrivingWagonsPart extends LandscapePart {
    private static final float DISTANCE = 2000;
    private final ArrayList<DisplayObject> wagons = new ArrayList<>();
    private final ArrayList<Float> speeds = new ArrayList<>();
    private final Timer spawnTimer = new Timer(1000, 1);
    private final EventListener<Event> onSpawn = e -> spawn();
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public DrivingWagonsPart() {
        super("drivingWagons");
    }

    @Override
    protected void doAttach() {
        if (dob == null) return;
        spawnTimer.onTick.add(onSpawn);
        doPlay(isPlay());
    }

    @Override
    protected void doDetach() {
        if (dob == null) return;
        spawnTimer.onTick.remove(onSpawn);
        spawnTimer.stop();
        context.ticker30.onTick.remove(onTick);
        for (DisplayObject wagon : wagons) {
            wagon.dispose();
        }
        wagons.clear();
        speeds.clear();
    }

    @Override
    protected void doPlay(boolean play) {
        if (!isAttached || dob == null) return;
        if (play) {
            context.ticker30.onTick.add(onTick);
            scheduleSpawn();
        } else {
            context.ticker30.onTick.remove(onTick);
            spawnTimer.stop();
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            for (DisplayObject wagon : wagons) {
                setDistanceColorTransform(wagon, DISTANCE);
            }
        }
    }

    private void scheduleSpawn() {
        // Each wait is 10 to 40 seconds, counted from now. spawn calls this first, so the chain of
        // spawns continues even when no wagon can be built.
        spawnTimer.setDelay((long) (RandomUtils.randomFloat(10, 40) * 1000));
        spawnTimer.reset();
        spawnTimer.start();
    }

    private void spawn() {
        scheduleSpawn();
        DisplayObject wagon = buildDobForKey("Wagon");
        if (wagon == null) return;
        // The speed is scaled like the art, so a wagon keeps the same pace relative to the
        // landscape at any size.
        float speed = RandomUtils.randomFloat(10, 20) * getVectorScale();
        boolean fromLeft = Math.random() < 0.5;
        // A wagon from the left starts fully beyond the left edge. One from the right starts at
        // the land's right edge, mirrored to face left, and gets a negative speed.
        wagon.setX(fromLeft ? -wagon.getWidth() : getView().land.getWidth());
        wagon.setScaleX(fromLeft ? 1 : -1);
        setDistanceColorTransform(wagon, DISTANCE);
        getContentContainer().addChild(wagon);
        wagons.add(wagon);
        speeds.add(fromLeft ? speed : -speed);
    }

    private void tick(long ms) {
        float width = getView().land.getWidth();
        // Walking backwards lets entries be removed by index without skipping the next one.
        for (int i = wagons.size() - 1; i >= 0; i--) {
            DisplayObject wagon = wagons.get(i);
            wagon.setX(wagon.getX() + speeds.get(i) * ms / 1000f);
            // A wagon is dropped a little beyond either edge. For example, with width 30 and land
            // 800, it is kept while x is between -60 and 830.
            if (wagon.getX() < -2 * wagon.getWidth() || wagon.getX() > width + wagon.getWidth()) {
                wagon.dispose();
                wagons.remove(i);
                speeds.remove(i);
            }
        }
    }
}
