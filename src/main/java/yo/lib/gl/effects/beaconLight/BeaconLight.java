package yo.lib.gl.effects.beaconLight;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

/**
 * A lighthouse lamp with its ray turning round, seen from the side: the ray (drawn pointing right
 * from the lamp) is as long as its projection, rayLength * cos(angle), and lies left when it
 * points away; the lamp is brightest when the ray faces the viewer. One turn takes
 * {@link #PERIOD_MS}. Its colour is {@link #ctv}, applied by {@link #ctvUpdated()}.
 */
public class BeaconLight extends DisplayObjectContainer {
    public static final long PERIOD_MS = 8000;
    public final float[] ctv = requestColorTransform();
    private final ImageObject lamp;
    private final ImageObject ray;
    private float vectorScale = 1;
    private float rayLength = 100;
    private float angle;
    private long lastTime = -1;

    public BeaconLight(ImageObject lamp, ImageObject ray) {
        this.lamp = lamp;
        this.ray = ray;
        addChild(ray);
        addChild(lamp);
        update();
    }

    public void setVectorScale(float value) {
        vectorScale = value;
        update();
    }

    public void setRayLength(float value) {
        rayLength = value;
        update();
    }

    /**
     * The ray's direction in degrees, 0 to the right, 90 towards the viewer.
     */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float value) {
        angle = value % 360;
        update();
    }

    /**
     * Turns the ray by the time since the previous tick (clock time in ms).
     */
    public void tick(long time) {
        if (lastTime != -1) {
            setAngle(angle + 360f * (time - lastTime) / PERIOD_MS);
        }
        lastTime = time;
    }

    public void ctvUpdated() {
        applyColorTransform();
    }

    private void update() {
        double a = Math.toRadians(angle);
        float length = rayLength * (float) Math.cos(a);
        float w = ray.getWidth();
        ray.setScaleX(w > 0 ? length / w : 0);
        ray.setY(-ray.getHeight() / 2);
        lamp.setScale(vectorScale);
        lamp.setX(-lamp.getWidth() * vectorScale / 2);
        lamp.setY(-lamp.getHeight() * vectorScale / 2);
        lamp.setAlpha(0.4f + 0.6f * (float) Math.max(0, Math.sin(a)));
    }
}
