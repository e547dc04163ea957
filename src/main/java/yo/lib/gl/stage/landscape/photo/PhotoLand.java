package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;

import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandPart;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeViewManifest;

/**
 * The land of a photo landscape: the photo (land opaque, sky clear, by its mask) drawn by a
 * PhotoSprite from what its PhotoLoadTask loaded, placed when the land attaches. With parallax
 * enabled and a parallax map, the photo's pixels shift by their map value, up to
 * {@link #PARALLAX_RADIUS} of the photo's width, as the view's parallax rotation turns.
 */
public class PhotoLand extends LandPart {
    public static final float PARALLAX_RADIUS = 0.02f;
    private PhotoLoadTask loadTask;
    private PhotoSprite photoSprite;
    private boolean isParallaxEnabled;

    public PhotoLand(String name) {
        super(name);
    }

    void setLoadTask(PhotoLoadTask task) {
        loadTask = task;
    }

    public PhotoSprite getPhotoSprite() {
        return photoSprite;
    }

    /**
     * The mask at the photo's size, ALPHA_8, opaque where the sky is; null before the load.
     */
    public Bitmap getMaskBitmap8() {
        return loadTask == null ? null : loadTask.getMaskBitmap8();
    }

    public boolean haveParallaxTexture() {
        return loadTask != null && loadTask.getParallaxTexture() != null;
    }

    public boolean isParallaxEnabled() {
        return isParallaxEnabled;
    }

    public void setParallaxEnabled(boolean value) {
        isParallaxEnabled = value;
        reflectPhotoParallax();
    }

    /**
     * The horizon of the manifest, in land pixels, where it is set.
     */
    @Override
    public float getSkyHorizonLevel() {
        LandscapeViewManifest manifest = getView().getInfo().manifest;
        if (loadTask == null || !manifest.isHorizonLevelSet()) {
            return super.getSkyHorizonLevel();
        }
        return manifest.getHorizonLevel() * loadTask.scale;
    }

    @Override
    protected void doAttach() {
        if (photoSprite == null && loadTask != null && loadTask.isSuccess()) {
            photoSprite = new PhotoSprite(getRenderer(), context, getView().getInfo().manifest.getDepthInfo(),
                    loadTask.getTexture(), loadTask.getDepthTexture(), loadTask.getParallaxTexture());
            photoSprite.setSize(loadTask.getTexture().getWidth(), loadTask.getTexture().getHeight());
            ((DisplayObjectContainer) dob).addChild(photoSprite);
            getView().setReadyToTransform(true);
        }
        reflectPhotoParallax();
    }

    @Override
    protected void doReflectParallax() {
        super.doReflectParallax();
        reflectPhotoParallax();
    }

    private void reflectPhotoParallax() {
        if (photoSprite == null) {
            return;
        }
        float r = isParallaxEnabled ? PARALLAX_RADIUS * photoSprite.getWidth() : 0;
        photoSprite.setParallaxRadius(r, r);
        LandscapeView view = getView();
        photoSprite.setParallaxOffset(view.getParallaxRotationX() * r, view.getParallaxRotationY() * r);
    }
}
