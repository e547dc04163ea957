/*
 * Wraps a decoded RsBitmap as a GL texture. A bitmap arrives through a constructor,
 * selectAndroidBitmap, setRsBitmap or setRsBitmapAndResetPath, and setBitmap copies its size and
 * pixel buffer into the Texture base and marks it ready. createGLTexture uploads that buffer
 * through the base class and then releases the bitmap, so pixel memory is freed once it is on the
 * GPU. releaseBitmap clears the upload data at once but posts the bitmap release to the main
 * thread. There it is handed back to BitmapCache by path or locator, or released by name when the
 * texture has neither. The path and resourceLocator fields record where the bitmap came from and
 * decide which release route is taken.
 */
package app.texture;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import app.core.android.resource.AndroidResourceLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import rs.lib.android.bitmap.BitmapCache;
import rs.lib.android.bitmap.RsBitmap;
import rs.lib.android.bitmap.TextureUtil;
import rs.lib.mp.ErrorReporter;
import rs.lib.mp.Logger;
import rs.lib.mp.Threads;
import rs.lib.mp.gl.RenderDebug;
import rs.lib.mp.gl.RenderManager;
import rs.lib.mp.resource.PathLocator;
import rs.lib.mp.resource.ResourceLocator;

public class BitmapTexture extends Texture {
    private RsBitmap bitmap;
    private String path;
    private ResourceLocator resourceLocator;
    private int sampleSize = 1;

    public BitmapTexture(RenderManager manager, int filter) {
        super(manager, filter);
    }

    @Override
    public boolean createGLTexture() {
        // Both the bitmap and the buffer copied from it by setBitmap must be present.
        // releaseBitmap clears the buffer straight away, so a call made after the bitmap has been
        // released reaches the throw below.
        if (this.bitmap != null && getData() != null) {
            if (RenderDebug.verbose) {
                Logger.debug("buildGlTextureFromRsBitmap(), path=" + this.path + ", texture.filter=" + getFilter() + ", name=" + getName());
            }
            // The base upload reads the data buffer, so the bitmap can only be released after it
            // returns; it is released whatever the result.
            boolean createGLTexture = super.createGLTexture();
            releaseBitmap();
            return createGLTexture;
        }
        // The texture's source is attached to the error report before throwing, so the record
        // shows which bitmap was missing.
        ErrorReporter.Companion reporter = ErrorReporter.instance;
        reporter.putString("path", this.path);
        reporter.putString("name", getName());
        reporter.putString("resource", String.valueOf(this.resourceLocator));
        throw new NullPointerException("bitmap is null");
    }

    @Override
    public void dispose() {
        // A second dispose is logged and ignored rather than releasing again.
        if (isDisposed()) {
            Logger.warn("texture is already disposed, skipped, path=" + this.path);
            return;
        }
        // The bitmap is released before the base dispose runs.
        releaseBitmap();
        super.dispose();
    }

    public final RsBitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * How many times smaller than its image file the bitmap was decoded (1: full size).
     */
    public final int getSampleSize() {
        return this.sampleSize;
    }

    public final void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public final String getPath() {
        return this.path;
    }

    public final ResourceLocator getResourceLocator() {
        return this.resourceLocator;
    }

    /**
     * Clearing data on the calling thread makes a later createGLTexture throw instead of uploading
     * a buffer whose bitmap is about to be released.
     */
    public final void releaseBitmap() {
        setData(null);
        Logger.debug("releaseBitmap() name=" + getName());
        // The bitmap itself is released on the main thread
        Threads.getMain().post(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                releaseOnMainThread();
                return Unit.INSTANCE;
            }

            public final void releaseOnMainThread() {
                Logger.debug("releaseBitmap().main name=" + BitmapTexture.this.getName());
                RsBitmap bitmap = BitmapTexture.this.getBitmap();
                // This runs later on the main thread, so the bitmap may already be gone; a null
                // bitmap leaves nothing to do.
                if (bitmap != null) {
                    BitmapTexture.this.setBitmap(null);
                    ResourceLocator resourceLocator = BitmapTexture.this.getResourceLocator();
                    // With neither path nor locator, the bitmap is released directly under the
                    // texture's name, as with bitmaps set by selectAndroidBitmap,
                    // setRsBitmapAndResetPath or the RsBitmap constructor.
                    if (BitmapTexture.this.getPath() == null && resourceLocator == null) {
                        String name = BitmapTexture.this.getName();
                        if (name != null) {
                            bitmap.release(name);
                            return;
                        }
                        throw new IllegalStateException("Required value was null.");
                    }
                    // Otherwise the cache entry is released by the key the bitmap is known under.
                    // That is the path first, else the path of a PathLocator or the resource of an
                    // AndroidResourceLocator; any other locator type throws.
                    String path = BitmapTexture.this.getPath();
                    if (path != null) {
                        BitmapCache.instance.releasePath(path);
                    } else if (resourceLocator != null) {
                        if (resourceLocator instanceof PathLocator) {
                            BitmapCache.instance.releasePath(((PathLocator) resourceLocator).getPath());
                        } else if (resourceLocator instanceof AndroidResourceLocator) {
                            BitmapCache.instance.releaseResource(((AndroidResourceLocator) resourceLocator).getResource());
                        } else {
                            throw new IllegalStateException("Unexpected locator");
                        }
                    } else {
                        throw new IllegalStateException("Unexpected input, path=" + path + ", resource=" + resourceLocator);
                    }
                }
            }
        });
    }

    /**
     * Wraps an Android Bitmap under the texture's name and clears path and locator, so
     * releaseBitmap will release it by name. A texture with no name throws.
     */
    public final void selectAndroidBitmap(Bitmap androidBitmap) {
        String name = getName();
        if (name != null) {
            setBitmap(TextureUtil.createRsBitmap(androidBitmap, name));
            this.path = null;
            this.resourceLocator = null;
            return;
        }
        throw new IllegalStateException("Required value was null.");
    }

    /**
     * Treats every bitmap as 4-component RGBA data and marks the texture ready for upload. A null
     * bitmap only clears the field and leaves the size, data and registration as they were.
     */
    public final void setBitmap(RsBitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            setWidth(bitmap.width);
            setHeight(bitmap.height);
            setOriginalHeight(getHeight());
            setComponents(4);
            setPixelFormat(GLES20.GL_RGBA);
            setData(bitmap.getBuffer());
            setReadyToCreateGlTexture(true);
            // A reserved extraHeight taller than the bitmap makes the GL texture that tall, while
            // originalHeight keeps the bitmap's own row count for the sub-image upload. Example: a
            // 256x100 bitmap with extraHeight 128 gives height 128 and originalHeight 100.
            if (getExtraHeight() > getHeight()) {
                setHeight(getExtraHeight());
            }
            int originalHeight = getOriginalHeight();
            int extraHeight = getExtraHeight();
            // An extraHeight of 1 or more that is below the bitmap height is raised to that height
            // and reported. The Texture default of -1 means no extra height and skips this check.
            if (1 <= extraHeight && originalHeight > extraHeight) {
                setExtraHeight(getOriginalHeight());
                ErrorReporter.Companion reporter = ErrorReporter.instance;
                reporter.putInt("height", getHeight());
                reporter.putInt("extraHeight", getExtraHeight());
                reporter.report(new IllegalStateException("extraHeight < height"));
            }
            // The texture is registered only once, so replacing the bitmap does not register it
            // again.
            if (!isRegistered()) {
                getTextureManager().registerTexture(this);
                setRegistered(true);
            }
            // Listeners on onReload are told each time a non-null bitmap is set.
            getOnReload().dispatch(null);
        }
    }

    /**
     * The path becomes the BitmapCache key used when the bitmap is released; a null path throws
     * before any field changes.
     */
    public final void setRsBitmap(RsBitmap source, String path) {
        if (path != null) {
            this.path = path;
            this.resourceLocator = null;
            setBitmap(source);
            return;
        }
        throw new IllegalStateException("path is null");
    }

    public final void setRsBitmapAndResetPath(RsBitmap buffer) {
        this.path = null;
        this.resourceLocator = null;
        setBitmap(buffer);
    }

    @Override
    public boolean isBitmap() {
        return true;
    }

    public BitmapTexture(RenderManager manager, String path, int filter, int extraHeight) {
        super(manager, filter);
        this.path = path;
        // The name joins the path and the renderer name, so the same path used on two renderers
        // gives two different names.
        setName(path + ", renderer=" + getTextureManager().getRenderer().name);
        setExtraHeight(extraHeight);
        setLoadTaskBuilder(new BitmapLoadTask.Builder(this));
    }

    public BitmapTexture(RenderManager manager, ResourceLocator locator, int filter, int extraHeight) {
        super(manager, filter);
        // The locator is kept as the bitmap's source for release; unlike the path constructor, no
        // name is set here.
        this.resourceLocator = locator;
        setExtraHeight(extraHeight);
        setLoadTaskBuilder(new BitmapLoadTask.Builder(this));
    }

    public BitmapTexture(RenderManager manager, RsBitmap source, int filter) {
        super(manager, filter);
        // Setting the bitmap here registers the texture and marks it ready; path and locator stay
        // null, so the release goes by name.
        setBitmap(source);
    }

    public BitmapTexture(RenderManager manager, Bitmap bitmap, int filter) {
        super(manager, filter);
        selectAndroidBitmap(bitmap);
    }
}
