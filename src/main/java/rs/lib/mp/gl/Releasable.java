package rs.lib.mp.gl;

/**
 * A GPU resource owned by a render manager (a texture): its GL id (-1 while not created), size,
 * filter bits and registration. dispose() queues its release, which the manager runs on the GL
 * thread.
 */
public abstract class Releasable {
    private final RenderManager textureManager;
    private int filter;
    private int id = -1;
    private String name;
    private int width;
    private int height;
    private int originalHeight;
    private int components;
    private int dpiId = -1;
    private boolean readyToCreateGlTexture;
    private boolean registered;
    private boolean disposed;

    public Releasable(RenderManager textureManager, int filter) {
        this.textureManager = textureManager;
        this.filter = filter;
    }

    public RenderManager getTextureManager() {
        return textureManager;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public int getComponents() {
        return components;
    }

    public void setComponents(int components) {
        this.components = components;
    }

    /**
     * Density id of the art (see DpiScaler), -1 when the art has none.
     */
    public int getDpiId() {
        return dpiId;
    }

    public void setDpiId(int dpiId) {
        this.dpiId = dpiId;
    }

    /**
     * The GL texture exists.
     */
    public boolean isLoaded() {
        return id != -1;
    }

    public boolean isReadyToCreateGlTexture() {
        return readyToCreateGlTexture;
    }

    public void setReadyToCreateGlTexture(boolean value) {
        readyToCreateGlTexture = value;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public boolean isBitmap() {
        return false;
    }

    /**
     * Leaves the manager; a created GL texture is released at the manager's next tick.
     */
    public void dispose() {
        disposed = true;
        doDispose();
        textureManager.getTextures().remove(this);
        if (isLoaded()) {
            textureManager.getReleaseQueue().add(this);
        }
    }

    protected void doDispose() {
    }

    /**
     * Deletes the GL texture (on the GL thread).
     */
    public abstract void release();

    /**
     * Creates the GL texture from the data at hand; false when not ready yet.
     */
    public abstract boolean createGLTexture();

    public abstract int getMemoryConsumptionGPU();
}
