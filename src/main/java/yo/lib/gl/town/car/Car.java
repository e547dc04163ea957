package yo.lib.gl.town.car;

import kit.core.script.Script;
import kit.core.util.RandomUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.town.street.StreetLane;
import yo.lib.gl.town.street.StreetLife;
import yo.lib.gl.town.vehicle.VehicleStateChangeEvent;

/**
 * A car of a street life (its art in vector units). Placed on a lane (which puts it on the
 * street), it drives along the lane at its speed (world px per second at scale 1) until it passes
 * the lane's far end; then its state becomes 2 (told on onStateChange as a
 * VehicleStateChangeEvent) and it is disposed. The street life's cars controller counts it while
 * it is on the street.
 */
public class Car extends LandscapeActor {
    public final Signal<Event> onStateChange = new Signal<>();
    protected final StreetLife host;
    boolean fadeIn;
    private StreetLane lane;
    private int state;

    public Car(StreetLife host, DisplayObject dob) {
        super(host.getView(), dob);
        this.host = host;
        name = "car";
        autoDisposeOnExit = true;
        setScale(host.getVectorScale());
        setProjector(host.projector);
        setZOrderUpdateEnabled(true);
    }

    public StreetLane getLane() {
        return lane;
    }

    public int getState() {
        return state;
    }

    /**
     * Picks the speed, 60 to 90 vector units per second.
     */
    public void randomise() {
        setSpeed(RandomUtils.randomFloat(60, 90) * host.getVectorScale());
    }

    /**
     * A random lane of a random car street.
     */
    public StreetLane randomiseLane() {
        int index = host.carStreetIndices.get(RandomUtils.randomInt(0, host.carStreetIndices.size() - 1));
        CarStreet street = (CarStreet) host.streets.get(index);
        return street.lanes[RandomUtils.randomInt(0, street.lanes.length - 1)];
    }

    public void randomiseLocation(boolean fade) {
        randomiseLocation(fade, randomiseLane());
    }

    /**
     * Puts the car on the lane: to fade in at the lane's start, else anywhere along it.
     */
    public void randomiseLocation(boolean fade, StreetLane lane) {
        this.lane = lane;
        float vs = host.getVectorScale();
        setDirection(lane.direction);
        setWorldZ(lane.z * vs);
        int start = lane.direction == 2 ? 1 : 2;
        setWorldX(fade ? lane.street.getAnchorX(start) * vs : RandomUtils.randomFloat(lane.street.minX, lane.street.maxX) * vs);
        fadeIn = fade;
        setAlpha(fade ? 0 : 1);
        if (parent == null) {
            host.addActor(this);
        }
    }

    /**
     * Drives the car from where it is placed.
     */
    public void start() {
        runScript(new ClassicCarStreetRideScript(this));
    }

    void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        onStateChange.dispatch(new VehicleStateChangeEvent(state));
    }

    @Override
    protected void doScriptFinish(Script s) {
        setState(2);
        super.doScriptFinish(s);
    }

    @Override
    protected void doAdded() {
        super.doAdded();
        host.getCarsController().afterAdded(this);
    }

    @Override
    protected void doRemoved() {
        host.getCarsController().afterRemoved(this);
        super.doRemoved();
    }
}
