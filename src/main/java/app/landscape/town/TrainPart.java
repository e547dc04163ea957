/*
 * Runs trains across the rails container. The timer fires startTrain, and context.ticker30 then
 * calls move each tick until the tail leaves the rails; the train is then disposed and the timer
 * is rearmed for 20 to 90 seconds. updateTimers picks which of the two runs: the timer while
 * playing and attached with no train, the ticker while playing and attached with one.
 */
package app.landscape.town;

import app.weather.App;
import engine.core.actor.armature.ArmatureFactory;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;
import yo.lib.gl.effects.smoke.TrainSmoke;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Trains through the station, on the rails (the container of the part's name): while playing, a
 * train of a locomotive and 2 to 5 wagons (armatures "Locomotive" and "Wagon" of the station's
 * train collection, see TrainLoadTask) crosses from one side to the other every 20 to 90 seconds,
 * smoke puffing from the locomotive (TrainSmoke, drifting with the wind). Lit for its distance.
 */
public class TrainPart extends LandscapePart {
    private static final float SPEED = 80;
    private final TrainLoadTask loadTask;
    /**
     * scheduleTrain replaces this delay before every wait, so 1000 is only a starting value.
     */
    private final Timer nextTrainTimer = new Timer(1000, 1);
    private DisplayObjectContainer train;
    private TrainSmoke smoke;
    private int direction;
    private float length;
    private float railsWidth;
    private final EventListener<Event> onNextTrain = e -> startTrain();
    private final EventListener<Event> onTick = e -> move();

    public TrainPart(TrainLoadTask loadTask, String name, float distance) {
        super(name);
        this.loadTask = loadTask;
        setDistance(distance);
        nextTrainTimer.onTick.add(onNextTrain);
    }

    public DisplayObjectContainer getTrain() {
        return train;
    }

    @Override
    protected void doAttach() {
        // The first train comes 1 to 10 seconds after attaching.
        scheduleTrain(1000 + (long) (Math.random() * 9000));
        updateTimers();
    }

    @Override
    protected void doDetach() {
        removeTrain();
        nextTrainTimer.stop();
        context.ticker30.onTick.remove(onTick);
    }

    @Override
    protected void doDispose() {
        nextTrainTimer.onTick.remove(onNextTrain);
        nextTrainTimer.dispose();
    }

    @Override
    protected void doPlay(boolean isPlay) {
        updateTimers();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        // The check on train matters because update uses the train and its smoke.
        if (train != null && (delta.all || delta.light || delta.weather)) {
            update();
        }
    }

    /**
     * A train now, entering at one end of the rails, instead of waiting for the next.
     */
    public void startTrain() {
        removeTrain();
        ArmatureFactory factory = loadTask.getArmatureFactoryCollection().getFactory("train_collection_skeleton");
        train = new DisplayObjectContainer();
        train.name = "train";
        float vs = getVectorScale();
        float x = 0;
        int wagons = 2 + (int) (Math.random() * 4);
        // i runs from 0 to wagons inclusive, so car 0 is the locomotive with 2 to 5 wagons behind
        // it. Each car sits at x, then x moves left by its scaled width.
        for (int i = 0; i <= wagons; i++) {
            DisplayObject car = factory.buildArmature(i == 0 ? "Locomotive" : "Wagon");
            car.setScaleX(vs);
            car.setScaleY(vs);
            car.setX(x);
            x -= car.getWidth() * vs;
            train.addChild(car);
        }
        // x ends negative, so length is positive. For example, a locomotive 100 wide and three
        // wagons 80 wide at scale 1 give 340.
        length = -x;
        smoke = new TrainSmoke(App.getCurrent().getTexturesRepo().landscapeShareTask.atlas.findSprites("Puff2"), null);
        smoke.setX(-20 * vs);
        smoke.setY(70 * vs);
        smoke.setScaleX(vs);
        smoke.setScaleY(vs);
        train.addChild(smoke);
        direction = Math.random() < 0.5 ? 1 : -1;
        // A scale of -1 mirrors the whole train, so the cars' negative offsets stay behind the
        // locomotive in either direction.
        train.setScaleX(direction);
        DisplayObjectContainer rails = getContentContainer();
        railsWidth = rails.getWidth();
        // The locomotive starts at the edge it enters from, with its cars still off the rails
        // behind it.
        train.setX(direction == 1 ? 0 : railsWidth);
        rails.addChild(train);
        update();
        smoke.setPlay(isPlay());
        updateTimers();
    }

    private void update() {
        float wind = context.getWindSpeed2d();
        smoke.setWindSpeed(Float.isNaN(wind) ? 0 : wind);
        smoke.setTemperature(context.getWeather().temperature.getValue());
        setDistanceColorTransform(train, getDistance());
    }

    private void move() {
        float vs = getVectorScale();
        // Each step moves speed times the ticker's elapsed milliseconds, so the pace stays 80
        // units a second times the vector scale at any frame rate.
        train.setX(train.getX() + direction * SPEED * vs * context.ticker30.deltaMs / 1000f);
        // The train ends only when its tail passes the far edge. For example, rails 1000 wide,
        // length 340, moving right: it is removed once x exceeds 1340.
        float tail = train.getX() - direction * length;
        if (direction == 1 ? tail > railsWidth : tail < 0) {
            removeTrain();
            scheduleTrain(20000 + (long) (Math.random() * 70000));
            updateTimers();
        }
    }

    private void removeTrain() {
        if (train == null) {
            return;
        }
        train.dispose();
        train = null;
        smoke = null;
    }

    private void scheduleTrain(long delay) {
        nextTrainTimer.setDelay(delay);
        nextTrainTimer.reset();
    }

    private void updateTimers() {
        boolean play = isPlay() && isAttached;
        nextTrainTimer.setRunning(play && train == null);
        if (play && train != null) {
            if (!context.ticker30.onTick.has(onTick)) context.ticker30.onTick.add(onTick);
        } else {
            context.ticker30.onTick.remove(onTick);
        }
        if (smoke != null) {
            smoke.setPlay(play);
        }
    }
}
