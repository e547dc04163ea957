package yo.lib.gl.animals.horse;

import java.util.List;

import core.gl.scene.actor.Actor;
import rs.lib.animation.source.HorseSource;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.pixi.AtlasData;

/**
 * A horse (role 0) or a cow (role 1): shows its walk or grazing clip, faces its direction and
 * runs the clip's frames while playing. World coordinates go through the location transform
 * {a, b, c, d, tx, ty} when one is set.
 */
public class Horse extends Actor {
    private static final float FRAMES_PER_SECOND = 10;
    public final int role;
    private final MovieClip walk;
    private final MovieClip graze;
    private MovieClip current;
    private float[] locationTransform;
    private float worldX;
    private float worldY;
    private float frame;

    public Horse(int role, List<MovieClip> mcSet) {
        super(null);
        this.role = role;
        walk = mcSet.get(0);
        graze = mcSet.get(1);
        current = walk;
        addChild(walk);
    }

    public static HorseSource createHorseSource(int role, AtlasData data) {
        return new HorseSource(data.atlas);
    }

    public void setLocationTransform(float[] t) {
        locationTransform = t;
        place();
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float x) {
        worldX = x;
        place();
    }

    public void setWorldY(float y) {
        worldY = y;
        place();
    }

    private void place() {
        float[] t = locationTransform;
        setX(t == null ? worldX : t[0] * worldX + t[1] * worldY + t[4]);
        setY(t == null ? worldY : t[2] * worldX + t[3] * worldY + t[5]);
    }

    public void setWalking(boolean walking) {
        MovieClip clip = walking ? walk : graze;
        if (clip == current) {
            return;
        }
        removeChild(current);
        current = clip;
        addChild(clip);
    }

    public boolean isWalking() {
        return current == walk;
    }

    /**
     * 1 faces right, -1 left.
     */
    public void setDirection(int direction) {
        walk.setScaleX(direction);
        graze.setScaleX(direction);
    }

    @Override
    protected void tick(long ms) {
        int n = current.getFrames().length;
        if (n == 0) {
            return;
        }
        frame = (frame + ms * FRAMES_PER_SECOND / 1000) % n;
        current.setFrame((int) frame);
    }
}
