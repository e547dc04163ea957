/*
 * Runs hot-air balloons that share the part's content container with other children, so every pass
 * over the children filters by the Balloon type. A one-shot spawn timer runs only while playing in
 * flying weather; weather and light changes re-tint the balloons and start or stop the timer. The
 * 30 fps ticker lifts each balloon and drifts it with the wind, and it is disposed once it leaves
 * the land or rises above the top.
 */
package yo.lib.gl.stage.landscape.parts.balloon;

import app.weather.App;
import kit.core.util.RandomUtils;
import moment.model.MomentModelState;
import rs.lib.mp.Range;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Hot-air balloons: in flying weather (light, dry, wind under 6 m/s) one takes off from the
 * ground level every 30 to 120 s while playing, at most 3 in the air. A balloon rises and drifts
 * with the wind until it leaves the land. Its distance is one of {@link #zRange}, which sets its
 * scale and tint. The take-off x is random over the land, or {@link #fiestaSpawnScreenXRandomizer}'s
 * when set. Art: the shared symbol "BalloonSymbol".
 */
public class BalloonsPart extends LandscapePart {
    /**
     * Checked when the timer fires; a firing over the cap is skipped, and the timer keeps going,
     * so a place freed later is filled at a later firing.
     */
    private static final int MAX_COUNT = 3;
    /**
     * Vector units a second at scale 1; the rise is also multiplied by the balloon's scale, so
     * farther balloons rise slower on screen.
     */
    private static final float RISE_SPEED = 4;
    public FiestaSpawnScreenXRandomizer fiestaSpawnScreenXRandomizer;
    public Range zRange = new Range(500, 1500);
    /**
     * The take-off y, set by the host; 0 until set.
     */
    private float groundLevel;
    private final Timer spawnTimer = new Timer(1000, 1);
    private final EventListener<Event> onSpawn = e -> {
        spawn();
        scheduleSpawn();
    };
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public BalloonsPart(String name, String beforeName) {
        super(name, beforeName);
    }

    public void setGroundLevel(float value) {
        groundLevel = value;
    }

    @Override
    protected void doAttach() {
        spawnTimer.onTick.add(onSpawn);
        scheduleSpawn();
        context.ticker30.onTick.add(onTick);
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
        spawnTimer.onTick.remove(onSpawn);
        spawnTimer.stop();
        DisplayObjectContainer balloons = getContentContainer();
        // Runs backwards and disposes only balloons; the container's other children stay.
        for (int i = balloons.getChildren().size() - 1; i >= 0; i--) {
            if (balloons.getChildAt(i) instanceof Balloon) {
                balloons.getChildAt(i).dispose();
            }
        }
    }

    @Override
    protected void doPlay(boolean play) {
        if (isAttached) {
            scheduleSpawn();
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.weather || delta.light) {
            for (DisplayObject balloon : getContentContainer().getChildren()) {
                if (balloon instanceof Balloon) {
                    setDistanceColorTransform(balloon, balloon.distance);
                }
            }
            // Rechecks the spawn timer, so bad weather or darkness stops it and better weather
            // starts it.
            scheduleSpawn();
        }
    }

    public int getBalloonCount() {
        int n = 0;
        for (DisplayObject child : getContentContainer().getChildren()) {
            n += child instanceof Balloon ? 1 : 0;
        }
        return n;
    }

    private boolean isFlyingWeather() {
        MomentModelState weather = context.getWeather();
        // The wind limit is on the absolute speed, so wind from either side counts: -7 m/s stops
        // take-offs just as 7 does.
        return !context.light.isDarkForHuman() && !weather.sky.precipitation.hasPrecipitation()
                && Math.abs(context.getWindSpeed2d()) < 6;
    }

    private void scheduleSpawn() {
        if (isPlay() && isFlyingWeather()) {
            // A running timer keeps its delay, so repeated context changes do not push the next
            // take-off back.
            if (!spawnTimer.isRunning()) {
                spawnTimer.reset();
                spawnTimer.setDelay((long) (1000 * RandomUtils.randomFloat(30, 120)));
                spawnTimer.start();
            }
        } else {
            spawnTimer.stop();
        }
    }

    private void spawn() {
        DisplayObject symbol = App.getCurrent().getTexturesRepo().landscapeShareTask.spriteTree.getSymbol("BalloonSymbol");
        // Over the cap, or without the shared symbol, the firing makes nothing; onSpawn still
        // reschedules.
        if (symbol == null || getBalloonCount() >= MAX_COUNT) {
            return;
        }
        Balloon balloon = new Balloon(symbol);
        balloon.distance = RandomUtils.randomFloat(zRange);
        // Scale is 500 over distance times the vector scale: distance 500 gives 1, distance 1000
        // gives 0.5.
        balloon.setScale(getVectorScale() * 500 / balloon.distance);
        balloon.setX(fiestaSpawnScreenXRandomizer != null ? fiestaSpawnScreenXRandomizer.randomize()
                : RandomUtils.randomFloat(0, getView().land.getWidth()));
        balloon.setY(groundLevel);
        setDistanceColorTransform(balloon, balloon.distance);
        getContentContainer().addChild(balloon);
    }

    private void tick(long ms) {
        if (!isPlay()) {
            return;
        }
        DisplayObjectContainer balloons = getContentContainer();
        float width = getView().land.getWidth();
        float vs = getVectorScale();
        float wind = context.getWindSpeed2d();
        // Runs backwards because a disposed balloon may leave the container.
        for (int i = balloons.getChildren().size() - 1; i >= 0; i--) {
            if (!(balloons.getChildAt(i) instanceof Balloon)) {
                continue;
            }
            DisplayObject balloon = balloons.getChildAt(i);
            // k is scale times seconds: at scale 0.5 over 1 s with vector scale 1 and wind 3 m/s,
            // a balloon rises 2 units and drifts 3 units to the right.
            float k = balloon.getScaleY() * ms / 1000f;
            balloon.setY(balloon.getY() - RISE_SPEED * vs * k);
            balloon.setX(balloon.getX() + wind * 2 * vs * k);
            // The margin is 100 vector units past the left, right and top edges; there is no lower
            // limit because balloons only rise.
            if (balloon.getX() < -100 * vs || balloon.getX() > width + 100 * vs || balloon.getY() < -100 * vs) {
                balloon.dispose();
            }
        }
    }

    /**
     * Picks the screen x where a balloon takes off.
     */
    public abstract static class FiestaSpawnScreenXRandomizer {
        protected final BalloonsPart part;

        public FiestaSpawnScreenXRandomizer(BalloonsPart part) {
            this.part = part;
        }

        public abstract float randomize();
    }

    private static class Balloon extends DisplayObjectContainer {
        Balloon(DisplayObject symbol) {
            addChild(symbol);
        }
    }
}
