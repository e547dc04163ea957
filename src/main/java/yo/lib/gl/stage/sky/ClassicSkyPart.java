/*
 * Wraps a ClassicSky as a landscape part. doStart builds the sky from the current app's sky atlas
 * and overcast texture tasks and calls init, and doCreateDob hands that same object out as the
 * display object. Attach and detach switch its playback on and off, and dispose releases it only
 * if the part was started. Until doStart runs, skyView is null, so the other hooks depend on
 * doStart having run first.
 */
package yo.lib.gl.stage.sky;

import app.weather.App;

import core.lib.util.StringUtils;

import rs.lib.mp.display.DisplayObject;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.sky.clouds.AmelieController;
import yo.lib.gl.stage.sky.clouds.CumulusCloudsBox;

public final class ClassicSkyPart extends LandscapePart {
    private ClassicSky skyView;

    public ClassicSkyPart(String name, String formerName) {
        super(name, formerName);
    }

    public ClassicSkyPart(String name) {
        this(name, null);
    }

    @Override
    protected void doAttach() {
        this.skyView.setPlay(true);
        // Parallax is reflected only when a distance has been set; NaN means none is set.
        if (!Float.isNaN(getParallaxDistance())) {
            reflectParallax();
        }
    }

    @Override
    protected DisplayObject doCreateDob() {
        return this.skyView;
    }

    @Override
    protected void doDetach() {
        super.doDetach();
        this.skyView.setPlay(false);
    }

    @Override
    protected void doDispose() {
        // skyView exists only after doStart, so an unstarted part has nothing to dispose.
        if (this.isStarted) {
            this.skyView.dispose();
        }
        super.doDispose();
    }

    @Override
    protected void doReflectParallax() {
    }

    @Override
    protected boolean doSpecialEvent(String name) {
        CumulusCloudsBox cumulusClouds;
        AmelieController amelieController;
        // Returns true for a handled event name and false for any other, so other code can handle
        // it; a missing Amelie controller still counts as handled.
        if (StringUtils.isEqual(name, "amelie")) {
            cumulusClouds = this.skyView.cloudsBox.cumulusClouds;
            amelieController = cumulusClouds.getAmelieController();
            if (amelieController != null) {
                amelieController.spawnInAll();
            }
            return true;
        }
        if (!StringUtils.isEqual(name, "debugSpawnPlane")) {
            return false;
        }
        this.skyView.planeBox.debugSpawnPlane();
        return true;
    }

    @Override
    protected void doStart() {
        App.Companion companion = App.companion;
        ClassicSky sky = new ClassicSky(getContext(), companion.requireCurrent().getTexturesRepo().getSkyAtlasTask(),
                companion.requireCurrent().getTexturesRepo().getOvercastTextureTask());
        this.skyView = sky;
        sky.init();
    }

    public final ClassicSky getSkyView() {
        return this.skyView;
    }
}
