/*
 * Flies one plane sprite straight across a PlaneBox and disposes itself when the flight ends. The
 * constructor builds the sprite from the box's atlas, registers the plane with the box and starts
 * a tick timer; each tick places the plane from elapsed wall-clock time, so phase is time × speed
 * ÷ route length. The route is the entry/exit segment stretched back by the body length and
 * forward by the trace length, rebuilt on setEntryExitSegment and setPlaneScale. updateLight tints
 * body, trace and red light from sun altitude and mist, and runs the blink timer only at night.
 */
package yo.lib.gl.stage.sky.planes;

import kit.core.CloudTiming;
import kit.core.color.ArgbColor;
import kit.core.geom.Segment;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureAtlas;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

import yo.lib.gl.stage.landscape.context.light.SunlightColorInterpolator;
import yo.lib.gl.stage.sky.model.SkyModel;

public class Plane {
    private PlaneBox myBox;
    private ImageObject myBody;
    /**
     * Its angle sets the heading and its ends anchor the route; the default is 200 units along +x.
     */
    private Segment myEntryExitSegment;
    private DisplayObjectContainer myPlane;
    private ImageObject myRedLightImage;
    /**
     * Path the plane's origin travels, derived in updateRoute; left unchanged when the entry/exit
     * segment has zero length.
     */
    private Segment myRouteSegment;
    private DisplayObjectContainer mySprite;
    private Timer myTimer;
    private Timer myBlinkTimer;
    private ImageObject myTrace;
    private EventListener<Event> tick = new EventListener() {
        @Override
        public final void onEvent(Object event) {
            Plane.this.onTick((Event) event);
        }
    };
    private float myScale = 1.0f;
    /**
     * Wall-clock start of the flight; setPhase moves it into the past to skip ahead.
     */
    private long myStartTimeMs = 0;
    /**
     * Route units per second; 0 makes getPhase return 0 and getFlightPeriodMs NaN.
     */
    private float mySpeed = 100.0f;
    private ArgbColor myTempAlphaColor = new ArgbColor();
    private EventListener<Event> tickBlink = new EventListener<Event>() {
        @Override
        public void onEvent(Event e) {
            // Toggle the red light, it stays on shorter than off
            Plane.this.myRedLightImage.setVisible(!Plane.this.myRedLightImage.isVisible());
            // The delay is picked after the toggle: 400 ms × timeScale while lit, 1000 ms ×
            // timeScale while dark.
            Plane.this.myBlinkTimer.setDelay((long) ((Plane.this.myRedLightImage.isVisible() ? 400 : 1000) * CloudTiming.timeScale));
            Plane.this.myBlinkTimer.reset();
            Plane.this.myBlinkTimer.start();
        }
    };

    public Plane(PlaneBox box, String name) {
        this.myBox = box;
        this.myEntryExitSegment = new Segment(0.0f, 0.0f, 200.0f, 0.0f);
        this.myRouteSegment = new Segment(0.0f, 0.0f, 0.0f, 0.0f);
        // createSprite runs before planeAdded, so the sprite name uses the count before this plane
        // joins, e.g. plane0 for the first plane.
        this.mySprite = createSprite();
        this.myStartTimeMs = System.currentTimeMillis();
        // Tick interval is 40 ms divided by timeScale and truncated; timeScale 2 gives 20 ms.
        Timer timer = new Timer((long) (40.0f / CloudTiming.timeScale));
        this.myTimer = timer;
        timer.onTick.add(this.tick);
        this.myTimer.start();
        this.myBlinkTimer = new Timer(1L);
        this.myBlinkTimer.onTick.add(this.tickBlink);
        // Builds the route from the default 200-unit segment; spawnPlane later swaps in a
        // generated one.
        updateRoute();
        this.myBox.planeAdded(this);
        updateMotion();
        updateLight();
    }

    private DisplayObjectContainer createSprite() {
        DisplayObjectContainer s = new DisplayObjectContainer();
        s.name = "plane" + this.myBox.getNextPlaneIndex();
        DisplayObjectContainer planeSprite = new DisplayObjectContainer();
        this.myPlane = planeSprite;
        planeSprite.name = "plane";
        s.addChild(planeSprite);
        TextureAtlas atlas = this.myBox.getClassicSky().getAtlas();
        Sprite bodySprite = atlas.getTexture("plane1");
        ImageObject image = new ImageObject(bodySprite);
        // Scale makes the body 15 units wide: a 30-unit texture gets 0.5.
        float scale = 15.0f / image.getWidth() * 1.0f;
        this.myBody = image;
        image.setPivotX(3.3f);
        image.setPivotY(14.5f);
        this.myPlane.addChild(image);
        image.setScaleX(scale);
        image.setScaleY(scale);
        Sprite sprite = atlas.getTexture("plane_red_light");
        ImageObject light = new ImageObject(sprite);
        this.myRedLightImage = light;
        // Light offsets are body texture coordinates times the body scale, so the light keeps its
        // spot on the scaled body; it is drawn at 4 times the body scale.
        light.setX(18.7f * scale);
        light.setY(7.8f * scale);
        light.setPivotX(light.getWidth() / 2.0f);
        light.setPivotY(light.getHeight() / 2.0f);
        this.myPlane.addChild(light);
        light.setScaleX(4.0f * scale);
        light.setScaleY(4.0f * scale);
        Sprite trace_1 = atlas.getTexture("plane_trace_1");
        ImageObject trace = new ImageObject(trace_1);
        this.myTrace = trace;
        trace.setX(0.0f);
        this.myTrace.setY(this.myTrace.getHeight() / 2.0f);
        // A half turn points the trace opposite the plane's heading, matching updateRoute, which
        // extends the route end by the trace width.
        this.myTrace.setRotation(-(float) Math.PI);
        this.myPlane.addChild(this.myTrace);
        return s;
    }

    private void onTick(Event it) {
        // Position is set before the end check, so the last frame is drawn at phase 1 or more
        // before dispose removes the sprite and stops both timers.
        updateMotion();
        float phase = getPhase();
        if (((double) phase) >= 1.0d) {
            dispose();
        }
    }

    private void updateMotion() {
        float phase = getPhase();
        DisplayObject dob = this.myPlane;
        float a = this.myEntryExitSegment.angle();
        // The angle is taken as degrees and wrapped into [0, 360); e.g. -30 becomes 330.
        float dir = (360.0f + a) % 360.0f;
        dob.setScaleX(this.myScale);
        dob.setScaleY(this.myScale);
        // Flip vertically when flying to the left so the plane is not upside down
        if (dir > 90.0f && dir < 270.0f) {
            dob.setScaleY(-dob.getScaleY());
        }
        dob.setX(this.myRouteSegment.start.x + (this.myRouteSegment.dx() * phase));
        dob.setY(this.myRouteSegment.start.y + (this.myRouteSegment.dy() * phase));
        double radians = (dir * Math.PI) / 180.0d;
        dob.setRotation((float) radians);
    }

    private void updateRoute() {
        float length = this.myBody.getWidth() * this.myScale;
        Segment entryExitSegment = this.myEntryExitSegment;
        float dx = entryExitSegment.dx();
        float dy = entryExitSegment.dy();
        float d = entryExitSegment.length();
        // A zero-length segment has no direction; returning keeps the old route and avoids
        // dividing by zero.
        if (d == 0.0f) {
            return;
        }
        // Extend the route so that the body enters and the trace leaves the segment completely
        this.myRouteSegment.setStart(this.myEntryExitSegment.start.x - (length * dx / d), this.myEntryExitSegment.start.y - (length * dy / d));
        float traceLength = this.myTrace.getWidth() * this.myScale;
        // Example: entry (0,0)-(200,0), body width 15, trace width 300 and scale 1 give a route
        // from (-15,0) to (500,0).
        this.myRouteSegment.setEnd(this.myEntryExitSegment.end.x + (dx * traceLength / d), this.myEntryExitSegment.end.y + (traceLength * dy / d));
    }

    public void dispose() {
        this.myTimer.onTick.remove(this.tick);
        this.myTimer.stop();
        this.myBlinkTimer.onTick.remove(this.tickBlink);
        this.myBlinkTimer.stop();
        // Removal is skipped if the sprite is not parented to the box, as when disposing before
        // spawnPlane has added it.
        if (this.mySprite.parent == this.myBox) {
            this.myBox.removeChild(this.mySprite);
        }
        // planeRemoved drops this plane from the box list; a second dispose finds nothing and only
        // logs a warning.
        this.myBox.planeRemoved(this);
    }

    public float getFlightPeriodMs() {
        if (this.mySpeed == 0.0f) {
            return Float.NaN;
        }
        Segment segment = this.myRouteSegment;
        // Length ÷ speed gives seconds, then ×1000: a 500-unit route at 20 units/s gives 25000 ms.
        // timeScale is not applied here.
        return (segment.length() / this.mySpeed) * 1000.0f;
    }

    public float getPhase() {
        if (this.mySpeed == 0.0f) {
            return 0.0f;
        }
        if (Float.isNaN(this.myStartTimeMs)) {
            CloudTiming.logWarning("Plane.phase(), myStartTimeMs is Float.NaN");
            return 1.1f;
        }
        long d = System.currentTimeMillis() - this.myStartTimeMs;
        // Elapsed ms is divided by timeScale before converting to seconds; 10000 ms at timeScale 2
        // counts as 5 s.
        float runtime = ((float) (d / CloudTiming.timeScale)) / 1000.0f;
        Segment segment = this.myRouteSegment;
        // Distance flown over route length: 5 s at 20 units/s on a 500-unit route gives 0.2;
        // onTick ends the flight at 1 or more.
        float phase = ((runtime * this.mySpeed) / segment.length());
        return phase;
    }

    public DisplayObjectContainer getSprite() {
        return this.mySprite;
    }

    public ImageObject getTrace() {
        return this.myTrace;
    }

    public void setEntryExitSegment(Segment segment) {
        this.myEntryExitSegment = segment;
        updateRoute();
        updateMotion();
    }

    public void setPhase(float phase) {
        float d = this.myRouteSegment.length() / this.mySpeed;
        // Inverse of getPhase: the start moves back by phase × flight ms × timeScale, so phase 0.5
        // of a 25 s flight at timeScale 1 backdates it 12500 ms.
        long length = (long) (phase * (d * 1000.0f) * CloudTiming.timeScale);
        this.myStartTimeMs = System.currentTimeMillis() - length;
        updateMotion();
    }

    public void setPlaneScale(float scale) {
        this.myScale = scale;
        updateRoute();
        updateMotion();
    }

    public void setPlay(boolean play) {
        // Only the tick timer is toggled; the blink timer is left to updateLight.
        if (this.myTimer.isRunning() == play) {
            return;
        }
        this.myTimer.setRunning(play);
    }

    public void setSpeed(float speed) {
        // The start time is kept, so the phase jumps at once to elapsed time × new speed over the
        // route length.
        this.mySpeed = speed;
    }

    public void updateLight() {
        double elevation = this.myBox.getLandscapeContext().momentModel.astro.position.sun.altitude;
        // Altitude is raised by 5 before the color lookup and night test, so altitude -3 gives 2,
        // still day; night begins below -5.
        double sunElevation = 5.0d + elevation;
        int sunColor = (Integer) SunlightColorInterpolator.INSTANCE.get((float) sunElevation);
        float y = this.myBox.getY() + (this.myBox.getHeight() / 2.0f);
        ArgbColor alphaColor = this.myBox.getSkyModel().getMistCover().getAlphaColorForY(y, this.myTempAlphaColor);
        int mistColor = 0;
        // Without a sample or with zero alpha, mistColor stays 0; otherwise the mist color carries
        // the sun-cover alpha.
        if (alphaColor != null && alphaColor.alpha != 0.0f) {
            float sunCoverAlpha = SkyModel.getSunCoverAlpha(alphaColor.alpha);
            mistColor = ColorUtils.applyAlpha(alphaColor.color, sunCoverAlpha);
        }
        boolean isNight = sunElevation < 0.0d;
        // The stage's shared array is refilled and assigned in turn for the body, the trace and,
        // at night, the red light.
        float[] ct = this.myBox.getStage().getTempColorTransform();
        // The body uses spread 1 at night and 0.3 by day; the trace uses 0.5 either way.
        float bodySpread = !isNight ? 0.3f : 1.0f;
        ColorTransformUtils.applyLightAndMist(ct, sunColor, mistColor, bodySpread);
        this.myBody.setColorTransform(ct);
        ColorTransformUtils.applyLightAndMist(ct, sunColor, mistColor, 0.5f);
        this.myTrace.setColorTransform(ct);
        this.myRedLightImage.setVisible(isNight);
        // The red light is shown and blinks only at night; by day both stop.
        this.myBlinkTimer.setRunning(isNight);
        if (isNight) {
            // At night the light is tinted from a fixed base color and the mist rather than from
            // the sun color.
            ColorTransformUtils.computeTransform(ct, 16777215, mistColor, 1f);
            this.myRedLightImage.setColorTransform(ct);
        }
    }
}
