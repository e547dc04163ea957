package rs.lib.mp.pixi;

/**
 * A scroll gesture on the GL view: the distance moved since the previous one, in pixels.
 */
public class GlScrollEvent extends GlEvent {
    public final float distanceX;
    public final float distanceY;

    public GlScrollEvent(float distanceX, float distanceY, long time) {
        super("scroll", time);
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }
}
