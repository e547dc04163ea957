package yo.lib.gl.effects.sheep;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatPoint;
import yo.lib.gl.stage.landscape.LandscapeActor;
import yo.lib.gl.stage.landscape.LandscapeView;

/**
 * A sheep of a flock: it grazes for 2-10 s, then walks to a random spot of the flock's pivot rect
 * (so the sheep follow the flock as the rect moves), facing where it goes. It stands on the ground
 * row of its distance (projector) and is drawn in its colour, lit by its distance's light and, a
 * little, by the sun.
 */
public class Sheep extends LandscapeActor {
    /**
     * Walking speed, vector units a ms.
     */
    private static final float SPEED = 0.006f;

    public int color = 0xffffff;
    private final SheepFlock flock;
    private final float[] ct = ColorTransformUtils.create();
    private final float[] colorCt = ColorTransformUtils.create();
    private final FloatPoint target = new FloatPoint();
    private boolean walking;
    private long grazeLeftMs;

    public Sheep(SheepFlock flock, LandscapeView view, DisplayObject dob) {
        super(view, dob);
        this.flock = flock;
        dob.setX(-dob.getWidth() / 2);
        dob.setY(-dob.getHeight());
    }

    public void start() {
        graze();
    }

    /**
     * The ground row follows the distance.
     */
    @Override
    public void setWorldZ(float value) {
        super.setWorldZ(value);
        setWorldY(getProjector().groundY(value));
    }

    public void updateLight(float[] light, float sunFactor) {
        ColorTransformUtils.setColor(colorCt, color);
        ColorTransformUtils.concat(colorCt, light, ct);
        float sun = 0.8f + 0.2f * sunFactor;
        for (int i = 0; i < 3; i++) {
            ct[i] *= sun;
        }
        setColorTransform(ct);
    }

    @Override
    public void tick(long deltaMs) {
        super.tick(deltaMs);
        if (!walking) {
            grazeLeftMs -= deltaMs;
            if (grazeLeftMs <= 0) walk();
            return;
        }
        float x = getWorldX();
        float y = getWorldY();
        float dx = target.x - x;
        float dy = target.y - y;
        float d = (float) Math.sqrt(dx * dx + dy * dy);
        float step = SPEED * flock.vectorScale * deltaMs;
        if (d <= step) {
            moveTo(target.x, target.y);
            graze();
            return;
        }
        moveTo(x + dx / d * step, y + dy / d * step);
    }

    private void graze() {
        walking = false;
        grazeLeftMs = (long) (2000 + Math.random() * 8000);
    }

    private void walk() {
        FloatPoint p = flock.randomisePointInsideArea(flock.getPivotRect());
        target.x = p.x;
        target.y = p.y;
        walking = true;
        setDirection(target.x < getWorldX() ? 1 : 2);
    }

    private void moveTo(float x, float y) {
        setScreenX(x);
        setWorldZ(getProjector().project(y));
        updateZOrder();
    }
}
