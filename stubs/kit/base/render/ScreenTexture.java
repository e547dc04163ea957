package kit.base.render;

import app.texture.Texture;
import rs.lib.mp.gl.RenderManager;

/**
 * Stand-in for the texture the renderer draws the screen into (read by water reflections): a
 * texture of the screen's size that the stand-in never draws into.
 */
public class ScreenTexture extends Texture {
    public ScreenTexture(RenderManager manager, int width, int height) {
        super(manager, width, height, 4, 0, 0);
    }
}
