/*
 * Places an animal clip on the ground and runs its frames. Each setter for position, transform,
 * scale or direction calls place(), which moves the container to worldX and to the ground line's
 * y, or to worldY when no transform is set. The constructor calls showClip(GRAZE), so a clip is
 * always present before advance runs.
 */
package yo.lib.gl.animals.horse;

import java.util.List;

import rs.lib.animation.source.HorseSource;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.MovieClip;
import rs.lib.mp.pixi.AtlasData;

/**
 * A horse (role 0) or a cow (role 1) on the ground: its feet stand at (worldX, worldY), it faces
 * its direction (1 right, -1 left) and shows one of its clips (WALK or GRAZE), whose frames run
 * with advance(ms).
 */
public class Horse extends DisplayObjectContainer {
    public interface LocationTransform {
        /**
         * The ground line's y at x (both in the walking area's pixels).
         */
        float groundY(float x);
    }

    public static final int WALK = 0;
    public static final int GRAZE = 1;
    private static final String[] CLIP_NAMES = {"walk", "graze"};
    /**
     * About 12 frames a second; a clipTime of 500 ms gives frame 6 (500 / 83), wrapped by the
     * clip's frame count.
     */
    private static final long FRAME_MS = 83;

    public final int role;
    private final List<MovieClip> clips;
    private MovieClip clip;
    private LocationTransform locationTransform;
    private float worldX;
    private float worldY;
    private float scale = 1;
    private int direction = 1;
    private long clipTime;

    public Horse(int role, List<MovieClip> clips) {
        this.role = role;
        this.clips = clips;
        showClip(GRAZE);
    }

    /**
     * Builds the source from the atlas, with the clip names in WALK, GRAZE order.
     */
    public static HorseSource createHorseSource(int role, AtlasData data) {
        return new HorseSource(data.atlas, CLIP_NAMES);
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

    public void setLocationTransform(LocationTransform transform) {
        locationTransform = transform;
        place();
    }

    public void setHorseScale(float scale) {
        this.scale = scale;
        place();
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
        place();
    }

    public void showClip(int index) {
        MovieClip next = clips.get(index);
        // Asking for the clip already shown keeps its clipTime, so its animation does not restart.
        if (next == clip) return;
        if (clip != null) removeChild(clip);
        clip = next;
        // Anchors the clip at its bottom centre, so the container's position is the feet point.
        clip.setX(-clip.getWidth() / 2);
        clip.setY(-clip.getHeight());
        addChild(clip);
        clipTime = 0;
    }

    public void advance(long ms) {
        clipTime += ms;
        // With 8 frames and a clipTime of 1000 ms: 1000 / 83 = 12, and 12 % 8 = 4.
        clip.setFrame((int) (clipTime / FRAME_MS % clip.getFrames().length));
    }

    private void place() {
        setX(worldX);
        // When a transform is set, worldY is ignored and the feet follow the ground line at
        // worldX.
        setY(locationTransform != null ? locationTransform.groundY(worldX) : worldY);
        // A negative direction mirrors the clip about its feet.
        setScaleX(direction * scale);
        setScaleY(scale);
    }
}
