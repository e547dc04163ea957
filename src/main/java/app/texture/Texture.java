/*
 * Base for GL textures: holds size, format, filter flags and a pixel buffer, and builds the GL
 * texture object from them in doCreateGLTexture. It keeps the RenderManager's GPU memory total in
 * step as textures are created, resized and released. The filter is a bit set: 8 turns on mipmaps,
 * 1 picks nearest sampling, 2 picks linear sampling with nearest mipmap selection, 16 adds
 * anisotropy (only together with mipmaps), and 32 repeats instead of clamping. The two sizing
 * constructors fill the format fields and create the GL texture at once; other callers fill the
 * fields and set the ready flag before createGLTexture runs.
 */
package app.texture;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import rs.lib.mp.DebugOptions;
import rs.lib.mp.Logger;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.Releasable;
import rs.lib.mp.gl.RenderDebug;
import rs.lib.mp.gl.RenderManager;
import rs.lib.mp.gl.load.LoadTaskBuilder;
import rs.lib.mp.gldebug.GlDebug;

public class Texture extends Releasable {
    private int anisotropyLevel = 1;
    private Buffer data;
    private int dataType = GLES20.GL_UNSIGNED_BYTE;
    /**
     * -1 means the texture height equals the data height. Any other value means the texture is
     * allocated at full height and only originalHeight rows are uploaded.
     */
    private int extraHeight = -1;
    /**
     * Taken from pixelFormat at creation, before a sized format is rewritten to its unsized upload
     * format.
     */
    private int internalFormat;
    private LoadTaskBuilder loadTaskBuilder;
    /**
     * Bytes this texture has added to the manager's GPU memory total; release and resize subtract
     * it again.
     */
    private int memoryUsed;
    private Signal<Event> onReload = new Signal<>();
    /**
     * Set by requestMipmapsGeneration and acted on at the next bind of a texture whose filter has
     * the mipmap bit.
     */
    private boolean requireMipmapsGeneration;
    private int target = GLES20.GL_TEXTURE_2D;
    private int pixelFormat;

    public Texture(RenderManager textureManager, int filter) {
        super(textureManager, filter);
    }

    public final void bind(int unit) {
        // The unit is a 0-based index added to GL_TEXTURE0.
        GLES20.glActiveTexture(unit + GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.target, getId());
        // Mipmaps are regenerated lazily, at most once per request and only for mipmapped filters.
        if (this.requireMipmapsGeneration && (getFilter() & 8) != 0) {
            GLES20.glGenerateMipmap(this.target);
            this.requireMipmapsGeneration = false;
        }
    }

    public final void check() {
        // Only logs; it neither throws nor recreates the texture.
        if (!GLES20.glIsTexture(getId())) {
            Logger.warn(getName() + " is not a texture");
        }
    }

    @Override
    public boolean createGLTexture() {
        return doCreateGLTexture();
    }

    @Override
    public void dispose() {
        this.loadTaskBuilder = null;
        super.dispose();
    }

    public final boolean doCreateGLTexture() {
        // Returns true at once when already loaded, so repeated calls do not allocate a second GL
        // object. Returns false while the fields are not yet ready.
        if (isLoaded()) {
            return true;
        }
        if (!isReadyToCreateGlTexture()) {
            return false;
        }
        // internalFormat takes the format before the rewrite below, so it keeps the sized variant
        // while pixelFormat ends as the unsized one. Example: GL_RG16F stays internal while the
        // upload format becomes GL_RG. Unsized formats such as GL_RGBA are the same in both.
        int format = this.pixelFormat;
        this.internalFormat = format;
        // Sized formats are uploaded with their unsized pixel format
        if (format == GLES30.GL_R8 || format == GLES30.GL_R16F || format == GLES30.GL_R32F) {
            this.pixelFormat = GLES30.GL_RED;
        } else if (format == GLES30.GL_RG8 || format == GLES30.GL_RG16F || format == GLES30.GL_RG32F) {
            this.pixelFormat = GLES30.GL_RG;
        } else if (format == GLES30.GL_RGB16F || format == GLES30.GL_RGB32F) {
            this.pixelFormat = GLES20.GL_RGB;
        } else if (format == GLES30.GL_RGBA16F || format == GLES30.GL_RGBA32F) {
            this.pixelFormat = GLES20.GL_RGBA;
        }
        int[] textureIds = {0};
        GLES20.glGenTextures(1, textureIds, 0);
        setId(textureIds[0]);
        GLES20.glBindTexture(this.target, getId());
        // An alignment of 1 lets rows of any byte width, such as odd-width 3-component RGB, be
        // read without padding.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // With extraHeight set, the full height is allocated without data and only the first
        // originalHeight rows are filled from data; the remaining rows have unspecified contents.
        if (this.extraHeight == -1) {
            GLES20.glTexImage2D(this.target, 0, this.internalFormat, getWidth(), getHeight(), 0, this.pixelFormat, this.dataType, this.data);
        } else {
            GLES20.glTexImage2D(this.target, 0, this.internalFormat, getWidth(), getHeight(), 0, this.pixelFormat, this.dataType, null);
            GLES20.glTexSubImage2D(this.target, 0, 0, 0, getWidth(), getOriginalHeight(), this.pixelFormat, this.dataType, this.data);
        }
        // With mipmaps, every level is generated here from the uploaded level, so a pending
        // regeneration request is cleared.
        if ((getFilter() & 8) != 0) {
            if ((getFilter() & 2) != 0) {
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
            } else if ((getFilter() & 1) != 0) {
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST_MIPMAP_NEAREST);
            } else {
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            }
            GLES20.glHint(GLES20.GL_GENERATE_MIPMAP_HINT, GLES20.GL_FASTEST);
            GLES20.glGenerateMipmap(this.target);
            this.requireMipmapsGeneration = false;
            if ((getFilter() & 16) != 0) {
                float[] values = new float[1];
                // Anisotropy uses the device maximum, capped at 8.
                GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, values, 0);
                GLES20.glTexParameterf(this.target, GLES11Ext.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.min(values[0], (float) 8));
            }
        } else if ((getFilter() & 1) != 0) {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        } else {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        }
        if ((getFilter() & 32) != 0) {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        } else {
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(this.target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        if (DebugOptions.glChecks) {
            GlDebug.checkError("Texture.createGLTexture() \"" + getName() + "\" " + getWidth() + "x" + getHeight());
        }
        // Textures that never went through a subclass's own registration are registered here once.
        if (!isRegistered()) {
            getTextureManager().registerTexture(this);
            setRegistered(true);
        }
        // The estimate from getMemoryConsumptionGPU goes into the manager's running total so that
        // release can subtract it.
        this.memoryUsed = this.memoryUsed + getMemoryConsumptionGPU();
        RenderManager textureManager = getTextureManager();
        textureManager.setGpuMemoryUsed(textureManager.getGpuMemoryUsed() + this.memoryUsed);
        return true;
    }

    public final int getAnisotropyLevel() {
        return this.anisotropyLevel;
    }

    protected final Buffer getData() {
        return this.data;
    }

    public final int getDataType() {
        return this.dataType;
    }

    protected final int getExtraHeight() {
        return this.extraHeight;
    }

    public final int getInternalFormat() {
        return this.internalFormat;
    }

    public final LoadTaskBuilder getLoadTaskBuilder() {
        return this.loadTaskBuilder;
    }

    @Override
    public int getMemoryConsumptionGPU() {
        // Bytes per texel start as the component count and are scaled for float formats: 2 bytes
        // per component for 16F and 4 for 32F, while GL_RGB565 is fixed at 2. Example: a 64x32
        // GL_RGBA16F texture with 4 components gives 64*32*8 = 16384 bytes.
        int components = getComponents();
        switch (this.internalFormat) {
            case GLES30.GL_R16F:
            case GLES30.GL_RG16F:
            case GLES30.GL_RGBA16F:
            case GLES30.GL_RGB16F:
                components *= 2;
                break;
            case GLES30.GL_R32F:
            case GLES30.GL_RG32F:
            case GLES30.GL_RGBA32F:
            case GLES30.GL_RGB32F:
                components *= 4;
                break;
            case GLES20.GL_RGB565:
                components = 2;
                break;
            default:
                break;
        }
        int size = getWidth() * getHeight() * components;
        if ((getFilter() & 8) == 0) {
            return size;
        }
        // Add the memory of every mipmap level
        int levelWidth = getWidth();
        int levelHeight = getHeight();
        while (true) {
            // Halving stops once both sides are 1, and integer division can take a side to 0.
            // Example: a 4x4 RGBA texture is 64 + 16 + 4 = 84 bytes, while a 4x1 one adds two
            // levels worth 0.
            if (levelWidth <= 1 && levelHeight <= 1) {
                return size;
            }
            levelWidth /= 2;
            levelHeight /= 2;
            size += levelWidth * levelHeight * components;
        }
    }

    public final Signal<Event> getOnReload() {
        return this.onReload;
    }

    public final int getPixelFormat() {
        return this.pixelFormat;
    }

    public final int getTarget() {
        return this.target;
    }

    @Override
    public void release() {
        // Subtracts exactly what this texture added, then zeroes memoryUsed so that a second
        // release does not subtract again.
        int[] textures = {getId()};
        GLES20.glDeleteTextures(1, textures, 0);
        setId(-1);
        RenderManager textureManager = getTextureManager();
        textureManager.setGpuMemoryUsed(textureManager.getGpuMemoryUsed() - this.memoryUsed);
        this.memoryUsed = 0;
        if (RenderDebug.verbose) {
            Logger.debug("Unregister texture, " + getWidth() + "x" + getHeight() + ", gpumem=" + this.memoryUsed + ", name=" + textures + ", renderer.name=" + getTextureManager().getRenderer().name);
        }
    }

    public final void requestMipmapsGeneration() {
        this.requireMipmapsGeneration = true;
    }

    public final void resize(int newWidth, int newHeight) {
        // A loaded texture is reallocated in place with no data, so its contents are lost. A
        // texture not yet loaded just takes the new size, and createGLTexture is attempted.
        if (isLoaded()) {
            if (getWidth() == newWidth && getHeight() == newHeight) {
                return;
            }
            // Only GL_TEXTURE_2D textures are reallocated; others keep their size and GL storage.
            if (this.target != GLES20.GL_TEXTURE_2D) {
                return;
            }
            RenderManager textureManager = getTextureManager();
            textureManager.setGpuMemoryUsed(textureManager.getGpuMemoryUsed() - this.memoryUsed);
            this.memoryUsed = 0;
            setWidth(newWidth);
            setHeight(newHeight);
            // Sizes above the renderer's maximum are clamped per side. Example: with a maximum of
            // 4096, a request for 5000x2000 becomes 4096x2000.
            if (Math.max(newWidth, newHeight) > getTextureManager().getRenderer().getMaxTextureSize()) {
                Logger.warn("ERROR: Texture.resize() texture " + getName() + " size greater than maximum size (" + newWidth + "x" + newHeight + ")");
                setWidth(Math.min(getWidth(), getTextureManager().getRenderer().getMaxTextureSize()));
                setHeight(Math.min(getHeight(), getTextureManager().getRenderer().getMaxTextureSize()));
            }
            GLES20.glBindTexture(this.target, getId());
            GLES20.glTexImage2D(this.target, 0, this.internalFormat, getWidth(), getHeight(), 0, this.pixelFormat, this.dataType, null);
            if (DebugOptions.glChecks) {
                GlDebug.checkError("Texture.resize()");
            }
            // memoryUsed is recomputed for the new size and added back to the manager total.
            this.memoryUsed = getMemoryConsumptionGPU();
            textureManager.setGpuMemoryUsed(textureManager.getGpuMemoryUsed() + this.memoryUsed);
            return;
        }
        setWidth(newWidth);
        setHeight(newHeight);
        createGLTexture();
    }

    public final void setAnisotropyLevel(int anisotropyLevel) {
        this.anisotropyLevel = anisotropyLevel;
    }

    protected final void setData(Buffer value) {
        this.data = value;
    }

    public final void setDataType(int dataType) {
        this.dataType = dataType;
    }

    protected final void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
    }

    public final void setInternalFormat(int internalFormat) {
        this.internalFormat = internalFormat;
    }

    public final void setLoadTaskBuilder(LoadTaskBuilder value) {
        this.loadTaskBuilder = value;
    }

    public final void setOnReload(Signal<Event> signal) {
        this.onReload = signal;
    }

    public final void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    public final void unbind(int unit) {
        GLES20.glActiveTexture(unit + GLES20.GL_TEXTURE0);
        // Binding 0 clears only this target on that unit; other units keep their bindings.
        GLES20.glBindTexture(this.target, 0);
    }

    public Texture(RenderManager manager, int width, int height, int components, int filter, int floatPrecision) {
        super(manager, filter);
        // floatPrecision picks the storage: 1 gives half float (16F), 2 gives full float (32F),
        // and anything else gives 8-bit. Example: components 2 with floatPrecision 1 gives
        // GL_RG16F with GL_FLOAT data. No buffer is given, so the texture is allocated empty; the
        // GL calls need a current GL context on this thread.
        int type;
        setReadyToCreateGlTexture(true);
        this.target = GLES20.GL_TEXTURE_2D;
        setWidth(width);
        setHeight(height);
        setComponents(components);
        if (components == 1) {
            this.pixelFormat = floatPrecision != 1 ? floatPrecision != 2 ? GLES30.GL_R8 : GLES30.GL_R32F : GLES30.GL_R16F;
        } else if (components == 2) {
            this.pixelFormat = floatPrecision != 1 ? floatPrecision != 2 ? GLES30.GL_RG8 : GLES30.GL_RG32F : GLES30.GL_RG16F;
        } else if (components == 3) {
            this.pixelFormat = floatPrecision != 1 ? floatPrecision != 2 ? GLES20.GL_RGB : GLES30.GL_RGB32F : GLES30.GL_RGB16F;
        } else if (components == 4) {
            this.pixelFormat = floatPrecision != 1 ? floatPrecision != 2 ? GLES20.GL_RGBA : GLES30.GL_RGBA32F : GLES30.GL_RGBA16F;
        } else {
            // Only 1 to 4 components are accepted; anything else throws before any GL call.
            throw new IllegalArgumentException("Wrong components number = " + components);
        }
        // Both 16F and 32F formats take GL_FLOAT input, so the data type depends only on whether a
        // float precision was chosen.
        if (floatPrecision == 1 || floatPrecision == 2) {
            type = GLES20.GL_FLOAT;
        } else {
            type = GLES20.GL_UNSIGNED_BYTE;
        }
        this.dataType = type;
        doCreateGLTexture();
    }

    public Texture(RenderManager manager, int width, int height, int components, ByteBuffer data, int filter) {
        super(manager, filter);
        // The given bytes are uploaded as 8-bit data: components 1 to 4 map to GL_R8, GL_RG8,
        // GL_RGB and GL_RGBA, and any other count throws before upload.
        int format;
        setReadyToCreateGlTexture(true);
        this.target = GLES20.GL_TEXTURE_2D;
        setWidth(width);
        setHeight(height);
        setComponents(components);
        this.dataType = GLES20.GL_UNSIGNED_BYTE;
        this.data = data;
        if (components != 1) {
            if (components == 2) {
                format = GLES30.GL_RG8;
            } else if (components == 3) {
                format = GLES20.GL_RGB;
            } else if (components == 4) {
                format = GLES20.GL_RGBA;
            } else {
                throw new IllegalArgumentException("Wrong components number = " + components);
            }
        } else {
            format = GLES30.GL_R8;
        }
        this.pixelFormat = format;
        doCreateGLTexture();
    }
}
