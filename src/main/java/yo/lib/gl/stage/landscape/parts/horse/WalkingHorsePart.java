package yo.lib.gl.stage.landscape.parts.horse;

import java.util.List;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import yo.lib.gl.animals.horse.Horse;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * One animal of a WalkingHorsesPart. walkIn: it comes in at an open side of its area and walks
 * to a random place in it; browse: it grazes there 10 to 30 s; then it walks out at the nearest
 * open side, and its host is told (onExit). It walks 20 vector units a second, times its
 * distance scale, and is tinted for its distance.
 */
public class WalkingHorsePart extends LandscapePart {
    public static boolean DEBUG_WALK_IN = false;
    private static final int WALK_IN = 1;
    private static final int BROWSE = 2;
    private static final int WALK_OUT = 3;
    private static final float SPEED = 20;
    private static final float MARGIN = 100;
    public final HorseWalkingArea area;
    public final Horse horse;
    private final WalkingHorsesPart host;
    private String horseName;
    private int color = 0xffffff;
    private float distanceScale = 1;
    private int state;
    private int direction = 1;
    private float x;
    private float targetX;
    private long browseMs;
    private final EventListener<Event> tick = e -> tick(context.ticker30.deltaMs);

    public WalkingHorsePart(WalkingHorsesPart host, HorseWalkingArea area, int role, List<MovieClip> mcSet, String name) {
        super(name);
        this.host = host;
        this.area = area;
        horse = new Horse(role, mcSet);
    }

    public String getHorseName() {
        return horseName;
    }

    public void setHorseName(String name) {
        horseName = name;
    }

    public void setColor(int color) {
        this.color = color;
        updateLight();
    }

    public void setDistanceScale(float scale) {
        distanceScale = scale;
        horse.setScale(scale);
    }

    public int getState() {
        return state;
    }

    public void walkIn() {
        boolean left = area.leftEntrance && (!area.rightEntrance || Math.random() < 0.5);
        direction = left ? 1 : -1;
        setX(left ? area.leftBorder - MARGIN : area.rightBorder + MARGIN);
        targetX = area.leftBorder + (float) Math.random() * (area.rightBorder - area.leftBorder);
        state = WALK_IN;
        horse.setWalking(true);
        horse.setDirection(direction);
    }

    public void browse() {
        state = BROWSE;
        browseMs = (long) (10000 + Math.random() * 20000);
        horse.setWalking(false);
    }

    public void randomisePositionDirection() {
        setX(area.leftBorder + (float) Math.random() * (area.rightBorder - area.leftBorder));
        direction = Math.random() < 0.5 ? 1 : -1;
        horse.setDirection(direction);
    }

    private void setX(float x) {
        this.x = x;
        horse.setWorldX(x * getVectorScale());
    }

    private void tick(long ms) {
        if (state == BROWSE) {
            browseMs -= ms;
            if (browseMs <= 0) {
                boolean left = area.leftEntrance && (!area.rightEntrance || x - area.leftBorder < area.rightBorder - x);
                targetX = left ? area.leftBorder - MARGIN : area.rightBorder + MARGIN;
                state = WALK_OUT;
                direction = targetX < x ? -1 : 1;
                horse.setWalking(true);
                horse.setDirection(direction);
            }
            return;
        }
        if (state != WALK_IN && state != WALK_OUT) {
            return;
        }
        float step = SPEED * distanceScale * ms / 1000f;
        if (Math.abs(targetX - x) <= step) {
            setX(targetX);
            if (state == WALK_IN) {
                browse();
            } else {
                state = 0;
                host.onExit(this);
            }
            return;
        }
        setX(x + Math.signum(targetX - x) * step);
    }

    @Override
    protected DisplayObject doCreateDob() {
        return horse;
    }

    @Override
    protected void doAttach() {
        context.ticker30.onTick.add(tick);
        horse.setTicker(context.ticker30);
        horse.setPlay(isPlay());
        updateLight();
    }

    @Override
    protected void doDetach() {
        context.ticker30.onTick.remove(tick);
        horse.setPlay(false);
    }

    @Override
    protected void doPlay(boolean isPlay) {
        horse.setPlay(isPlay);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            updateLight();
        }
    }

    private void updateLight() {
        if (!isAttached) {
            return;
        }
        float[] ct = horse.requestColorTransform();
        context.findColorTransform(ct, getDistance(), "ground", color);
        horse.applyColorTransform();
    }
}
