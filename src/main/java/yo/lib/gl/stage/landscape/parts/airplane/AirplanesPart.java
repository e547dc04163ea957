/*
 * Keeps a sprite layer of airplanes, moves them each frame and removes them once they pass the
 * land's edge. A one-shot timer fires after a random delay of 20 to 90 s; each firing spawns a
 * plane at an edge and sets a new delay. The 30 fps ticker moves every plane by its own signed
 * speed. Play changes restart or stop the timer, and light changes re-tint every plane.
 */
package yo.lib.gl.stage.landscape.parts.airplane;

import app.weather.App;
import kit.core.util.RandomUtils;
import rs.lib.mp.Range;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Airplanes crossing the sky behind the land, one every 20 to 90 s while playing (one is already
 * flying when the part attaches). A plane flies at a random vector y of {@link #yRange} and a
 * distance of {@link #distanceRange}; its scale is identityScale at identityDistance and falls
 * with distance, and so does its speed. It is lit as an object of {@link #color} at its distance;
 * in the dark its light shows and its contrail does not. Art: the shared symbol "AirplaneSymbol"
 * with children "body", "trail", "light".
 */
public class AirplanesPart extends LandscapePart {
    /**
     * Pixels a second at scale 1; a plane's speed is this times its scale, so farther planes look
     * slower.
     */
    private static final float SPEED = 120;
    public Range yRange = new Range(400, 700);
    public Range distanceRange = new Range(1000, 2500);
    public float identityDistance = 1000;
    public float identityScale = 0.2f;
    public int color = 0xd8d8d8;
    /**
     * Fires once per start; scheduleSpawn sets a new random delay before each start.
     */
    private final Timer spawnTimer = new Timer(1000, 1);
    private final EventListener<Event> onSpawn = e -> {
        spawn(false);
        scheduleSpawn();
    };
    /**
     * The ticker's deltaMs is the time since its last tick, so movement keeps pace with real time.
     */
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    @Override
    protected void doAttachDob() {
        DisplayObjectContainer planes = new DisplayObjectContainer();
        planes.name = "airplanes";
        // Index 0 puts the planes below every other child of the content container, behind the
        // land.
        parent.getContentContainer().addChildAt(planes, 0);
        createdDob = dob = planes;
    }

    @Override
    protected void doAttach() {
        spawnTimer.onTick.add(onSpawn);
        // The first plane is placed anywhere across the land, so the sky is not empty until the
        // first timer firing.
        spawn(true);
        scheduleSpawn();
        context.ticker30.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
        spawnTimer.onTick.remove(onSpawn);
        // Planes already in the layer stay; only spawning and movement stop.
        spawnTimer.stop();
    }

    @Override
    protected void doPlay(boolean play) {
        if (isAttached) {
            scheduleSpawn();
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            for (DisplayObject plane : getPlanes().getChildren()) {
                updateLight((Plane) plane);
            }
        }
    }

    private DisplayObjectContainer getPlanes() {
        return (DisplayObjectContainer) dob;
    }

    private void scheduleSpawn() {
        // Reset first so that pausing drops a pending spawn and resuming starts a fresh random
        // delay.
        spawnTimer.reset();
        if (!isPlay()) {
            return;
        }
        spawnTimer.setDelay((long) (1000 * RandomUtils.randomFloat(20, 90)));
        spawnTimer.start();
    }

    /**
     * A plane entering from an edge, or anywhere across the land.
     */
    private void spawn(boolean anywhere) {
        DisplayObjectContainer symbol = (DisplayObjectContainer) App.getCurrent().getTexturesRepo().landscapeShareTask.spriteTree.getSymbol("AirplaneSymbol");
        // Without the shared symbol no plane is made; the timer still reschedules after each
        // firing.
        if (symbol == null) {
            return;
        }
        float vs = getVectorScale();
        float width = getView().land.getWidth();
        Plane plane = new Plane(symbol);
        plane.distance = RandomUtils.randomFloat(distanceRange);
        // Scale falls as one over distance: vector scale 1, identityScale 0.2, identityDistance
        // 1000 and distance 2000 give 0.1, so the speed is 12 px a second.
        float scale = vs * identityScale * identityDistance / plane.distance;
        plane.speed = SPEED * scale * (Math.random() < 0.5 ? -1 : 1);
        // A negative x scale mirrors the art, so a plane flying left faces left.
        plane.setScaleX(plane.speed < 0 ? -scale : scale);
        plane.setScaleY(scale);
        // A plane starts 200 times its scale outside the edge it flies from, the same margin tick
        // uses to remove it.
        float margin = 200 * scale;
        plane.setX(anywhere ? RandomUtils.randomFloat(0, width) : plane.speed > 0 ? -margin : width + margin);
        plane.setY(vs * RandomUtils.randomFloat(yRange));
        updateLight(plane);
        getPlanes().addChild(plane);
    }

    private void tick(long ms) {
        if (!isPlay()) {
            return;
        }
        float width = getView().land.getWidth();
        DisplayObjectContainer planes = getPlanes();
        // Runs backwards because removing a plane shifts the indices of the later ones.
        for (int i = planes.getChildren().size() - 1; i >= 0; i--) {
            Plane plane = (Plane) planes.getChildAt(i);
            // Speed is pixels a second, so ms is turned into seconds; a plane at -12 px/s moves
            // 0.4 px in 33 ms.
            plane.setX(plane.getX() + plane.speed * ms / 1000f);
            float margin = 200 * Math.abs(plane.getScaleX());
            if (plane.getX() < -margin || plane.getX() > width + margin) {
                planes.removeChild(plane);
                plane.dispose();
            }
        }
    }

    private void updateLight(Plane plane) {
        // The body is tinted as ground in the part's colour; in the dark the contrail is hidden
        // and the light shows, and in daylight the reverse.
        boolean dark = context.light.isDarkForHuman();
        DisplayObject body = plane.symbol.getChildByNameOrNull("body");
        if (body != null) {
            context.findColorTransform(body.requestColorTransform(), plane.distance, "ground", color);
            body.applyColorTransform();
        }
        DisplayObject trail = plane.symbol.getChildByNameOrNull("trail");
        if (trail != null) {
            trail.setVisible(!dark);
            setDistanceColorTransform(trail, plane.distance);
        }
        DisplayObject light = plane.symbol.getChildByNameOrNull("light");
        if (light != null) {
            light.setVisible(dark);
            setDistanceColorTransform(light, plane.distance, "light");
        }
    }

    private static class Plane extends DisplayObjectContainer {
        /**
         * Signed pixels a second; the sign gives the direction of flight.
         */
        float speed;

        final DisplayObjectContainer symbol;

        Plane(DisplayObjectContainer symbol) {
            this.symbol = symbol;
            addChild(symbol);
        }
    }
}
