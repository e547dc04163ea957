package rs.lib.mp.pixi;

import app.texture.BitmapLoadTask;
import app.texture.BitmapTexture;
import rs.lib.mp.display.Renderer;

public final class TextureLoader {
    private TextureLoader() {
    }

    /**
     * A task (not started) that loads the image at the path (an asset path, or a file path when
     * absolute) into a new texture with the filter bits; the task's texture is that texture. It
     * shows in the renderer's task queue.
     */
    public static LoadTask load(Renderer renderer, String path, int filter) {
        BitmapTexture texture = new BitmapTexture(renderer.getGlContext(), path, filter, -1);
        BitmapLoadTask task = new BitmapLoadTask(texture);
        renderer.getTaskQueue().add(task);
        return task;
    }
}
