package kit.app.display;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.texture.GlRenderer;

/**
 * Stand-in for a display object that draws itself with GL: it knows the GL renderer of its stage
 * while on one; doInit (GL set-up) and doRender (drawing) are never called by the stand-in
 * renderer.
 */
public abstract class RenderObject extends DisplayObject {
    protected GlRenderer renderer;

    public GlRenderer getRenderer() {
        return renderer;
    }

    @Override
    protected void doStageAdded() {
        Renderer r = getStage().getRenderer();
        renderer = r instanceof GlRenderer ? (GlRenderer) r : null;
        super.doStageAdded();
    }

    /**
     * Creates the GL resources.
     */
    public abstract void doInit();

    /**
     * Draws with the transform to the screen.
     */
    public abstract void doRender(float[] transform);
}
