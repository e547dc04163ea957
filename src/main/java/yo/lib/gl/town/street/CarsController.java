/*
 * Keeps the street's car population near a target that depends on the local hour. start fills the
 * street at once through saturate, then hands timing to a UnitSpawnController ticking on the
 * context's ticker30; each of its spawn events adds one faded-in car and schedules the next. The
 * host reports cars joining and leaving through afterAdded and afterRemoved, which feed the live
 * count to the spawn controller. Moment changes in the landscape context reschedule with a fresh
 * target, and setFactory must be called before start because random cars come from the factory.
 */
package yo.lib.gl.town.street;

import java.util.ArrayList;

import engine.core.Interpolator;
import kit.core.KeyPoint;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.town.car.Car;
import yo.lib.gl.town.car.CarStreet;
import yo.lib.gl.town.car.ClassicCarStreetRideScript;
import yo.lib.gl.town.car.FordBunny;
import yo.lib.gl.town.vehicle.VehicleStateChangeEvent;
import yo.lib.mp.model.location.moment.MomentModelDelta;

public class CarsController {
    // Expected car count by local hour
    private static final Interpolator ourDensityInterpolator = new Interpolator(new KeyPoint[]{new KeyPoint(0.0f, Integer.valueOf(1)), new KeyPoint(7.0f, Integer.valueOf(2)), new KeyPoint(9.0f, Integer.valueOf(4)), new KeyPoint(11.0f, Integer.valueOf(3)), new KeyPoint(19.0f, Integer.valueOf(5)), new KeyPoint(21.0f, Integer.valueOf(4)), new KeyPoint(22.0f, Integer.valueOf(3)), new KeyPoint(23.0f, Integer.valueOf(2))});
    private static final long AVERAGE_CAR_LIFE = 15000;
    private CarFactory myFactory;
    /**
     * Cars currently on the street, as reported by the host; its size is the unit count given to
     * the spawn controller.
     */
    private ArrayList<Car> myCars = new ArrayList<>();
    private StreetLife myHost;
    private UnitSpawnController mySpawnController;
    /**
     * Reschedules only when the delta says the moment changed, so the target follows the hour; all
     * other context changes are ignored.
     */
    private final EventListener onLandscapeContextChange = (EventListener<Event>) event -> {
        LandscapeContextDelta d = (LandscapeContextDelta) ((DataEvent) event).data;
        MomentModelDelta momentModelDelta = d.momentModelDelta;
        if (momentModelDelta != null && momentModelDelta.moment) {
            scheduleSpawn();
        }
    };
    /**
     * Each tick adds one faded-in car and then schedules again, recomputing the target for the
     * current hour.
     */
    private final EventListener onSpawn = (EventListener<Event>) event -> {
        spawn(true);
        scheduleSpawn();
    };
    /**
     * Each bunny car gets this listener, so whenever one reaches state 2 a successor is spawned
     * with fade.
     */
    private EventListener onBunnyCarStateChange = (EventListener<Event>) event -> {
        int state = ((VehicleStateChangeEvent) event).getState();
        if (state == 2) {
            spawnEasterBunnyCar(true);
        }
    };

    /**
     * Creates the car controller for the given street life.
     * @param host - the street life to control
     */
    public CarsController(StreetLife host) {
        myHost = host;
        Ticker ticker = host.getContext().ticker30;
        mySpawnController = new UnitSpawnController(ticker);
        mySpawnController.onSpawn.add(onSpawn);
    }

    private Car createRandomCar(){
        return myFactory.randomise();
    }

    /**
     * Gives 0 when SPAWN_CARS is off, which also makes saturate create nothing; otherwise the
     * table is read at the local hour, e.g. exactly 19.0 hits the key with 5 cars.
     */
    private int findExpectedCount(){
        if(!StreetLife.SPAWN_CARS){
            return 0;
        }
        float hour = myHost.getContext().moment.getLocalRealHour();
        return (Integer)ourDensityInterpolator.get(hour);
    }

    private void onCountChange() {
        mySpawnController.setUnitCount(myCars.size());
    }

    /**
     * Skipped while the spawn controller has a fixed delay (anything but -1). Otherwise it creates
     * expected minus current cars at random spots without fade, e.g. at hour 9 the target is 4, so
     * with 1 car present 3 are added; a negative need adds none. All cars are placed first and
     * started in a second pass.
     */
    private void saturate() {
        if (mySpawnController.fixedDelay != -1L) {
            return;
        }
        int expected = findExpectedCount();
        int need = expected - myCars.size();
        ArrayList<Car> list = new ArrayList();
        for (int i = 0; i < need; i++) {
            Car car = createRandomCar();
            car.randomiseLocation(false);
            list.add(car);
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).start();
        }
        LandscapeContext context = myHost.getContext();
        // On holiday 4, and only when haveFun allows it, one bunny car also appears without fade.
        if (context.momentModel.day.isHoliday(4)) {
            if (context.haveFun()) {
                spawnEasterBunnyCar(false);
            }
        }
    }

    /**
     * Gives the controller an average life of 15000 and the current hourly target, then calls
     * schedule; skipped entirely when SPAWN_CARS is off.
     */
    private void scheduleSpawn() {
        if (!StreetLife.SPAWN_CARS) {
            return;
        }
        float averageLife = 15000.0f;
        int density = findExpectedCount();
        mySpawnController.setAverageUnitLife(averageLife);
        mySpawnController.setExpectedUnitCount(density);
        mySpawnController.schedule();
    }
    
    /**
     * The bunny's lane comes from randomiseLane, but with 25% chance it is moved to the host's
     * first car street. There it takes lane 1 half the time only if the street has exactly two
     * lanes, and lane 0 otherwise.
     */
    private void spawnEasterBunnyCar(boolean fade) {
        FordBunny c = new FordBunny(myHost);
        c.randomise();
        StreetLane lane = c.randomiseLane();
        if (Math.random() < 0.25) {
            int carStreetIndex = myHost.carStreetIndices.get(0);
            CarStreet street = (CarStreet) myHost.streets.get(carStreetIndex);
            int laneIndex = 0;
            int laneCount = street.lanes.length;
            if (laneCount == 2 && !(Math.random() < 0.5)) {
                laneIndex = 1;
            }
            lane = street.lanes[laneIndex];
        }
        c.randomiseLocation(fade, lane);
        c.onStateChange.add(onBunnyCarStateChange);
        c.runScript(new ClassicCarStreetRideScript(c));
    }

    public void afterAdded(Car c) {
        myCars.add(c);
        onCountChange();
    }

    /**
     * indexOf gives -1 for a car never passed to afterAdded, and ArrayList.remove(-1) throws, so
     * only added cars may be removed.
     */
    public void afterRemoved(Car c) {
        int index = myCars.indexOf(c);
        myCars.remove(index);
        onCountChange();
    }

    /**
     * mySpawnController is nulled, so start and scheduleSpawn must not run after dispose.
     */
    public void dispose() {
        myHost.getContext().onChange.remove(onLandscapeContextChange);
        mySpawnController.onSpawn.remove(onSpawn);
        mySpawnController.dispose();
        mySpawnController = null;
    }

    public CarFactory getFactory() {
        return myFactory;
    }

    public void setFactory(CarFactory value) {
        myFactory = value;
    }

    /**
     * Instantiates and switches on random car
     */
    public void spawn(boolean fade) {
        Car c = createRandomCar();
        spawn(fade, c);
    }

    /**
     * The street is filled before the first spawn is scheduled, and the context listener is
     * attached last.
     */
    public void start() {
        saturate();
        scheduleSpawn();
        myHost.getContext().onChange.add(onLandscapeContextChange);
    }

    /**
     * Switches on car instance
     * @param fade - true if the car to blend in.
     */
    public void spawn(boolean fade, Car car) {
        car.randomiseLocation(fade);
        car.runScript(new ClassicCarStreetRideScript(car));
    }
}
