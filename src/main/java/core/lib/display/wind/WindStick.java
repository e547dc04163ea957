package core.lib.display.wind;

import android.os.SystemClock;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Timer;

/**
 * A stick fixed at its foot that the wind bends: a damped pendulum of the given length whose
 * tip the force pushes sideways (m/s based, sign = direction) and gravity pulls back. While
 * playing it turns its object by the angle (degrees, within +-limit) about 30 times a second.
 */
public class WindStick {
    private static final float GRAVITY = 200;
    private static final float STIFFNESS = 3.2f;

    public float limit = 45;
    private final DisplayObject dob;
    private final float baseRotation;
    private final Timer timer = new Timer(33);
    private final EventListener<Event> onTick = e -> tick();
    private String name;
    private float length = 10;
    private float friction = 0.9f;
    private float force;
    private float angle;
    private float velocity;
    private long lastTime;

    public WindStick(DisplayObject dob) {
        this.dob = dob;
        baseRotation = dob.getRotation();
        timer.onTick.add(onTick);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLength(float length) {
        this.length = length;
    }

    /**
     * The share of the swing speed kept from one step to the next.
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setForce(float force) {
        this.force = force;
    }

    /**
     * The object that shows the stick.
     */
    public DisplayObject getColorSheet() {
        return dob;
    }

    public void setPlay(boolean play) {
        if (play == timer.isRunning()) return;
        lastTime = SystemClock.uptimeMillis();
        timer.setRunning(play);
    }

    /**
     * Back to rest, upright.
     */
    public void reset() {
        angle = 0;
        velocity = 0;
        dob.setRotation(baseRotation);
    }

    public void dispose() {
        timer.onTick.remove(onTick);
        timer.dispose();
        reset();
    }

    private void tick() {
        long now = SystemClock.uptimeMillis();
        float dt = Math.min(now - lastTime, 100) / 1000f;
        lastTime = now;
        double a = Math.toRadians(angle);
        float acceleration = (float) (force * Math.cos(a) - GRAVITY * Math.sin(a)) * STIFFNESS / length;
        velocity = (velocity + acceleration * dt) * friction;
        angle += (float) Math.toDegrees(velocity * dt);
        if (Math.abs(angle) > limit) {
            angle = Math.signum(angle) * limit;
            velocity = 0;
        }
        dob.setRotation(baseRotation + (float) Math.toRadians(angle));
    }
}
