package rs.lib.mp.pixi;

/**
 * A pinch gesture on the GL view: the scale factor since the previous one, about the focus point.
 */
public class GlScaleEvent extends GlEvent {
    public final float scaleFactor;
    public final float focusX;
    public final float focusY;

    public GlScaleEvent(float scaleFactor, float focusX, float focusY, long time) {
        super("scale", time);
        this.scaleFactor = scaleFactor;
        this.focusX = focusX;
        this.focusY = focusY;
    }
}
