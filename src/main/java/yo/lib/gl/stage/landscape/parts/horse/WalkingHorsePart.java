/*
 * Drives one horse as a small state machine on the 30 fps ticker, which is subscribed only while
 * attached and playing. A NaN targetX means grazing, with grazeLeftMs counting down; otherwise the
 * horse walks at SPEED toward targetX. On arrival it grazes again, or, if leaving, calls
 * host.onExit. Area borders are vector units and are multiplied by the host's vector scale to give
 * world x.
 */
package yo.lib.gl.stage.landscape.parts.horse;

import java.util.List;

import kit.core.util.RandomUtils;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.animals.horse.Horse;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * One horse of a WalkingHorsesPart in its area: it walks in through an entrance (walkIn) or
 * starts somewhere inside (randomisePositionDirection, browse), grazes for 5-20 s, walks to
 * another spot, and after a few walks leaves through an entrance, which tells the host (onExit).
 * It moves only while playing; it is lit for its distance in its colour.
 */
public class WalkingHorsePart extends LandscapePart {
    public static boolean DEBUG_WALK_IN = false;
    /**
     * Walking speed, vector units a second.
     */
    private static final float SPEED = 30;

    public final HorseWalkingArea area;
    public final Horse horse;
    private final WalkingHorsesPart host;
    private final float[] ct = ColorTransformUtils.create();
    private String horseName;
    private int color = 0xffffff;
    /**
     * NaN marks grazing; any other value is the world x the horse walks to.
     */
    private float targetX = Float.NaN;
    private long grazeLeftMs;
    /**
     * The count is tested before it is decreased: with 1, the first walkOn walks within the area
     * and the second leaves. With no entrance the horse never leaves.
     */
    private int walksLeft = RandomUtils.randomInt(1, 3);
    private boolean leaving;
    private final EventListener<Event> onTick = e -> tick(context.ticker30.deltaMs);

    public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, List<MovieClip> mcSet, String name) {
        super(name);
        this.host = host;
        this.area = area;
        horse = new Horse(role, mcSet);
        horse.name = name;
    }

    public void setHorseName(String name) {
        horseName = name;
    }

    public void setColor(int color) {
        this.color = color;
        // Re-tints at once only when attached; otherwise doAttach tints it.
        if (isAttached) updateLight();
    }

    public void setDistanceScale(float scale) {
        // The horse's scale is the distance scale times the host's vector scale.
        horse.setHorseScale(scale * getHostVectorScale());
    }

    /**
     * Enters from outside an entrance side and walks in.
     */
    public void walkIn() {
        // Only a left entrance gives left, both give either at random, and anything else gives
        // right.
        boolean left = area.leftEntrance && (!area.rightEntrance || Math.random() < 0.5);
        horse.setDirection(left ? 1 : -1);
        horse.setWorldX(outsideX(left));
        walkTo(RandomUtils.randomFloat(area.leftBorder, area.rightBorder) * getHostVectorScale());
    }

    public void randomisePositionDirection() {
        horse.setWorldX(RandomUtils.randomFloat(area.leftBorder, area.rightBorder) * getHostVectorScale());
        horse.setDirection(Math.random() < 0.5 ? 1 : -1);
    }

    /**
     * Grazes where it stands.
     */
    public void browse() {
        targetX = Float.NaN;
        // Grazes for a random 5 to 20 s before walkOn picks the next move.
        grazeLeftMs = (long) (RandomUtils.randomFloat(5, 20) * 1000);
        horse.showClip(Horse.GRAZE);
    }

    @Override
    protected DisplayObject doCreateDob() {
        return horse;
    }

    @Override
    protected void doAttach() {
        updateLight();
        doPlay(isPlay());
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(onTick);
    }

    @Override
    protected void doPlay(boolean play) {
        if (!isAttached) return;
        if (play) {
            // The has check keeps the listener from being added twice when play is turned on again
            // or when doAttach calls doPlay.
            if (!context.ticker30.onTick.has(onTick)) context.ticker30.onTick.add(onTick);
        } else {
            context.ticker30.onTick.remove(onTick);
        }
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) updateLight();
    }

    private void tick(long ms) {
        horse.advance(ms);
        // While grazing the countdown runs, and it moves on once the time is used up.
        if (Float.isNaN(targetX)) {
            grazeLeftMs -= ms;
            if (grazeLeftMs <= 0) walkOn();
            return;
        }
        float x = horse.getWorldX();
        // A step is 30 units a second times the vector scale: at scale 1 and 33 ms it is about 1
        // unit. When the target is within one step, the horse is set on it rather than
        // overshooting.
        float step = SPEED * getHostVectorScale() * ms / 1000f;
        if (Math.abs(targetX - x) > step) {
            horse.setWorldX(x + Math.signum(targetX - x) * step);
            return;
        }
        horse.setWorldX(targetX);
        if (leaving) {
            host.onExit(this);
        } else {
            browse();
        }
    }

    private void walkOn() {
        boolean canLeave = area.leftEntrance || area.rightEntrance;
        // Leaves only after walksLeft is used up and an entrance exists; otherwise it picks
        // another spot inside the area.
        if (walksLeft-- <= 0 && canLeave) {
            leaving = true;
            boolean left = area.leftEntrance && (!area.rightEntrance || Math.random() < 0.5);
            walkTo(outsideX(left));
            return;
        }
        walkTo(RandomUtils.randomFloat(area.leftBorder, area.rightBorder) * getHostVectorScale());
    }

    private void walkTo(float x) {
        targetX = x;
        // Direction changes only when the target differs from the current x, so a zero-length walk
        // keeps the horse facing as it was.
        if (x != horse.getWorldX()) horse.setDirection(x > horse.getWorldX() ? 1 : -1);
        horse.showClip(Horse.WALK);
    }

    private float outsideX(boolean left) {
        float vs = getHostVectorScale();
        // Horse width plus 20 vector units puts the whole horse past the border before it counts
        // as outside.
        float margin = horse.getWidth() + 20 * vs;
        return left ? area.leftBorder * vs - margin : area.rightBorder * vs + margin;
    }

    private float getHostVectorScale() {
        return host.getVectorScale();
    }

    private void updateLight() {
        // Tinted as ground at the part's distance in the horse's colour, into the reused ct array.
        context.findColorTransform(ct, getDistance(), "ground", color);
        horse.setColorTransform(ct);
    }
}
