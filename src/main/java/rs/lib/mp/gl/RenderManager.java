/*
 * Keeps a renderer's GPU bookkeeping: the textures registered through registerTexture, the release
 * queue that Releasable.dispose fills with textures whose GL object exists, and a GPU memory
 * figure set from outside. Both lists are handed out live, so callers change them directly.
 */
package rs.lib.mp.gl;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.thread.ThreadController;

/**
 * Bookkeeping of a renderer's GPU resources: the registered textures, those waiting to be
 * released, and the GPU memory they use.
 */
public class RenderManager {
    private final Renderer renderer;
    private final ArrayList<Releasable> textures = new ArrayList<>();
    private final ArrayList<Releasable> releaseQueue = new ArrayList<>();
    private int gpuMemoryUsed;
    private int counter;

    public RenderManager(Renderer renderer) {
        this.renderer = renderer;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    /**
     * The renderer's GL thread.
     */
    public ThreadController getGLThread() {
        return renderer.getThreadController();
    }

    /**
     * A texture already in the list is ignored, so registering twice keeps one entry; the check
     * scans the whole list.
     */
    public void registerTexture(Releasable texture) {
        if (!textures.contains(texture)) {
            textures.add(texture);
        }
    }

    public List<Releasable> getTextures() {
        return textures;
    }

    public List<Releasable> getReleaseQueue() {
        return releaseQueue;
    }

    public int getGpuMemoryUsed() {
        return gpuMemoryUsed;
    }

    public void setGpuMemoryUsed(int gpuMemoryUsed) {
        this.gpuMemoryUsed = gpuMemoryUsed;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
