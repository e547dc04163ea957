package lib.core.physics.wind;

import kit.core.graphics.ColorSheet;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A stalk swaying in the wind, with its head (the display object) at the top: a stem (a colour
 * sheet of the stick's length) put below the head. While playing, the lean is a damped spring
 * toward the angle the force gives (force * 0.01 rad, at most 0.7 rad), stiffer for shorter
 * sticks; the velocity keeps friction of itself each tick. The head and stem turn by the lean.
 */
public class WindStick {
    private static final float RAD_PER_FORCE = 0.01f;
    private static final float LIMIT = 0.7f;
    private static final float STIFFNESS = 400;
    private final DisplayObject dob;
    private final ColorSheet stem = new ColorSheet();
    private final Ticker ticker = new Ticker();
    private final EventListener<Event> tick = e -> step(ticker.deltaMs / 1000f);
    private final float baseRotation;
    private String name;
    private float length = 8;
    private float friction = 0.9f;
    private float force;
    private float angle;
    private float velocity;

    public WindStick(DisplayObject dob) {
        this.dob = dob;
        baseRotation = dob.getRotation();
        stem.setSize(1, length);
        stem.setX(dob.getX());
        stem.setY(dob.getY());
        if (dob.parent != null) {
            dob.parent.addChildAt(stem, dob.parent.getChildren().indexOf(dob));
        }
        ticker.onTick.add(tick);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLength(float length) {
        this.length = length;
        stem.setSize(1, length);
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public void setForce(float force) {
        this.force = force;
    }

    public float getAngle() {
        return angle;
    }

    public ColorSheet getColorSheet() {
        return stem;
    }

    public void setPlay(boolean play) {
        ticker.setEnabled(play);
    }

    /**
     * Stands the stick upright, at rest.
     */
    public void reset() {
        angle = 0;
        velocity = 0;
        apply();
    }

    private void step(float dt) {
        float target = Math.max(-LIMIT, Math.min(LIMIT, force * RAD_PER_FORCE));
        velocity = velocity * friction + (target - angle) * STIFFNESS / length * dt;
        angle += velocity * dt;
        apply();
    }

    private void apply() {
        dob.setRotation(baseRotation + angle);
        stem.setRotation(angle);
    }

    public void dispose() {
        ticker.onTick.remove(tick);
        ticker.dispose();
        stem.dispose();
        dob.setRotation(baseRotation);
    }
}
