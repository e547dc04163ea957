package rs.lib.mp.android.gl;

import app.texture.Texture;
import rs.lib.mp.texture.GlRenderer;

/**
 * Stand-in for a GL frame buffer (render to texture): keeps its size, whether it is bound and
 * the textures attached to it; renders nothing.
 */
public class FrameBuffer {
    private final Texture[] attachments = new Texture[4];
    private int width;
    private int height;
    private boolean bound;

    public FrameBuffer(GlRenderer renderer, int width, int height) {
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bind() {
        bound = true;
    }

    public void unbind() {
        bound = false;
    }

    /**
     * Draws into the texture at the colour attachment index (resized to the buffer when asked).
     */
    public void attachTexture(int index, Texture texture, boolean resize) {
        attachments[index] = texture;
        if (resize) {
            texture.resize(width, height);
        }
    }

    /**
     * Logs where an incomplete buffer was found; the stand-in buffer is always complete.
     */
    public void checkStatus(String where) {
    }
}
