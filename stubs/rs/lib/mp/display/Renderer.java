package rs.lib.mp.display;

import rs.lib.mp.gl.GlStage;
import rs.lib.mp.shader.ShaderManager;
import rs.lib.mp.task.TaskQueue;
import rs.lib.mp.texture.TextureManager;
import rs.lib.mp.thread.ThreadController;

/**
 * Stand-in for the GPU renderer (base of PixiRenderer, GlRenderer, AppGlRenderer): it keeps the
 * renderer's bookkeeping (name, stage, texture manager, shader manager, load-task queue, thread)
 * and draws nothing.
 */
public abstract class Renderer {
    /**
     * Largest texture side of the stand-in GPU.
     */
    private static final int MAX_TEXTURE_SIZE = 4096;

    public String name;
    public GlStage stage;
    private final TextureManager textureManager = new TextureManager(this);
    private final ShaderManager shaderManager = new ShaderManager();
    private final TaskQueue taskQueue = new TaskQueue();
    protected boolean initialized;
    private boolean disposed;

    protected Renderer(String name) {
        this.name = name;
    }

    public abstract ThreadController getThreadController();

    public TextureManager getGlContext() {
        return textureManager;
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    /**
     * The surface was created and the stage exists.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public int getMaxTextureSize() {
        return MAX_TEXTURE_SIZE;
    }

    /**
     * Draws what is batched: nothing here.
     */
    public void flush() {
    }

    public abstract void requestRender();

    public void dispose() {
        disposed = true;
        if (stage != null) {
            stage.dispose();
        }
        textureManager.clearTextures();
    }
}
