/*
 * Spawns and tracks jet planes in a sky part, hiding them when the sky model reports cloud cover.
 * The first visible call creates the plane list, an entry/exit segment generator with angles 2 to
 * 5, and a 60 s spawn timer. Each Plane joins and leaves myPlanes itself through planeAdded and
 * planeRemoved. A switch to shown flags a saturate that doLayout carries out, seeding zero to two
 * planes at random phases; later spawn ticks add planes with a chance that drops once two are
 * flying.
 */
package yo.lib.gl.stage.sky.planes;

import java.util.ArrayList;

import kit.core.CloudTiming;
import kit.core.geom.Segment;
import kit.core.util.RandomUtils;

import rs.lib.mp.ErrorReporter;
import rs.lib.mp.FloatRange;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.model.SkyModelDelta;

public class PlaneBox extends SkyPartBox {
    private boolean myArePlanesVisible;
    /**
     * Set when planes turn visible; the next doLayout clears it and seeds planes.
     */
    private boolean myIsSaturatePending;
    private ArrayList<Plane> myPlanes;
    private EventListener<Event> tickSpawn;
    private PlaneEesGenerator myEesGenerator;
    private Timer mySpawnTimer;

    public PlaneBox(Sky sky) {
        super(sky);
        this.tickSpawn = new EventListener() {
            @Override
            public final void onEvent(Object event) {
                PlaneBox.this.onSpawnTick((Event) event);
            }
        };
        this.myArePlanesVisible = false;
        this.myIsSaturatePending = false;
    }

    private float getPlaneTickGenerationProbability() {
        // With zero or one plane every tick spawns; with two or more, one tick in four on average.
        return this.myPlanes.size() > 1 ? 0.25f : 1.0f;
    }

    private void onSpawnTick(Event e) {
        if (getStage() == null) {
            ErrorReporter.report(new IllegalStateException("getStage() is null"));
            return;
        }
        if (!this.myArePlanesVisible) {
            return;
        }
        float p = getPlaneTickGenerationProbability();
        double r = Math.random();
        // Spawns when the draw is below p, e.g. 0.1 with p 0.25.
        if (r >= p) {
            return;
        }
        spawnPlane();
    }

    private void removeAll() {
        // dispose() removes the plane from myPlanes
        while (this.myPlanes.size() != 0) {
            Plane plane = this.myPlanes.get(0);
            plane.dispose();
        }
    }

    private void saturatePlanes() {
        double r = Math.random();
        // Odds: 20% none, else one plane or, at 30%, two, giving 56% one and 24% two.
        if (r < 0.2f) {
            return;
        }
        int n = 1;
        double r2 = Math.random();
        if (r2 < 0.3f) {
            n = 2;
        }
        for (int k = 0; k < n; k++) {
            Plane plane = spawnPlane();
            float phase = (float) Math.random();
            // A random phase places each seeded plane part-way along its route rather than at the
            // entry.
            plane.setPhase(phase);
        }
    }

    private Plane spawnPlane() {
        Plane plane = new Plane(this, "JetPlane");
        Segment segment = this.myEesGenerator.generateSegment();
        plane.setEntryExitSegment(segment);
        ImageObject trace = plane.getTrace();
        // Trace width, 100 to 500, is set before setPlaneScale because that call rebuilds the
        // route from the trace width.
        trace.setSize((float) ((Math.random() * 400.0d) + 100.0d), trace.getHeight());
        // Scale runs 0.56 to 1.12 and speed 10 to 25 units per second.
        plane.setPlaneScale(RandomUtils.randomFloat(0.4f, 0.8f) * 1.4f);
        plane.setSpeed((float) ((Math.random() * 15.0d) + 10.0d));
        plane.setPlay(true);
        addChild(plane.getSprite());
        return plane;
    }

    private boolean toShowPlanes() {
        return !getSkyModel().isCoveredWithClouds();
    }

    private void updateLight() {
        for (int i = 0; i < this.myPlanes.size(); i++) {
            this.myPlanes.get(i).updateLight();
        }
    }

    public void debugSpawnPlane() {
        spawnPlane();
    }

    @Override
    protected void doContentPlay(boolean play) {
        // Needs doContentVisible(true) first, which creates myPlanes and the spawn timer; the
        // spawn listener is attached only while playing.
        for (int i = 0; i < this.myPlanes.size(); i++) {
            this.myPlanes.get(i).setPlay(play);
        }
        if (play) {
            this.mySpawnTimer.start();
            this.mySpawnTimer.onTick.add(this.tickSpawn);
            return;
        }
        this.mySpawnTimer.stop();
        this.mySpawnTimer.onTick.remove(this.tickSpawn);
    }

    @Override
    protected void doContentVisible(boolean visible) {
        // Hiding returns at once; planes are cleared only on the next visible call, a sky change
        // to cloudy, or dispose.
        if (!visible) {
            return;
        }
        if (this.myPlanes == null) {
            this.myPlanes = new ArrayList<>();
            this.myEesGenerator = new PlaneEesGenerator(this);
            this.myEesGenerator.setAngle(new FloatRange(2.0f, 5.0f));
            this.mySpawnTimer = new Timer(60000L);
        }
        this.myArePlanesVisible = toShowPlanes();
        boolean show = this.myArePlanesVisible;
        this.myIsSaturatePending = show;
        // Each visible call clears current planes; invalidate leads to the doLayout that seeds a
        // fresh set.
        removeAll();
        invalidate();
    }

    @Override
    protected void doDispose() {
        if (this.myPlanes != null) {
            removeAll();
            this.myPlanes = null;
            this.mySpawnTimer.stop();
        }
        super.doDispose();
    }

    @Override
    protected void doLayout() {
        if (this.myIsSaturatePending) {
            // Cleared first so one request seeds once; skipped if a sky change hid planes before
            // layout ran.
            this.myIsSaturatePending = false;
            if (this.myArePlanesVisible) {
                saturatePlanes();
            }
        }
    }

    @Override
    protected void doSkyChange(DataEvent e) {
        SkyModelDelta delta = (SkyModelDelta) e.data;
        boolean visibility_ = toShowPlanes();
        // Only a change acts: hiding removes every plane, showing schedules a seed through layout.
        if (this.myArePlanesVisible != visibility_) {
            this.myArePlanesVisible = visibility_;
            if (!visibility_) {
                removeAll();
            } else {
                this.myIsSaturatePending = true;
                invalidate();
            }
        }
        if (!visibility_) {
            return;
        }
        LandscapeContextDelta contextDelta = delta.contextDelta;
        if (contextDelta == null) {
            return;
        }
        // Relights only on full, air or light context changes; a null context delta means nothing
        // to relight.
        if (contextDelta.all || contextDelta.air || contextDelta.light) {
            updateLight();
        }
    }

    public ClassicSky getClassicSky() {
        return (ClassicSky) this.sky;
    }

    public int getNextPlaneIndex() {
        // Plane calls this before registering, so it gives the new plane's zero-based index.
        return this.myPlanes.size();
    }

    void planeAdded(Plane plane) {
        this.myPlanes.add(plane);
    }

    void planeRemoved(Plane plane) {
        // Lookup uses Plane's inherited equals, so identity; an unknown plane only logs a warning.
        int index = this.myPlanes.indexOf(plane);
        if (index == -1) {
            CloudTiming.logWarning("planeRemoved(), plane not found");
        } else {
            this.myPlanes.remove(index);
        }
    }
}
