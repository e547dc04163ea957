package rs.lib.render;

import android.opengl.GLSurfaceView;

import rs.lib.mp.texture.GlRenderer;

/**
 * Stand-in for the app's GL renderer of a GL view; see GlRenderer.
 */
public class AppGlRenderer extends GlRenderer {
    public AppGlRenderer(GLSurfaceView view, String name) {
        super(name);
    }
}
