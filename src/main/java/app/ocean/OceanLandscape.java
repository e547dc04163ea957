/*
 * Ocean scene landscape. doInit sets up an OceanLandscapeView at vector scale 1, rendered to a
 * texture at half scale, with a classic sky and an OceanLand land part. An optional looping water
 * sound in waterEffect follows the content play state and the wind speed on each context change,
 * and it is disposed with the landscape. Every use checks it for null first.
 */
package app.ocean;

import kit.base.sound.LoopSound;

import rs.lib.mp.math.MathUtils;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.sky.ClassicSkyPart;

public final class OceanLandscape extends Landscape {
    private LoopSound waterEffect;

    @Override
    protected void doInit() {
        OceanLandscapeView view = new OceanLandscapeView(this);
        setView(view);
        view.setVectorScale(1);
        view.setRenderedToTexture(true);
        view.setRenderedTextureScale(0.5f);
        view.addSkyPart(new ClassicSkyPart("sky"));
        view.addLandPart(new OceanLand("land"));
    }

    private final void applyContentPlay() {
        boolean isPlay = isContentPlay();
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            sound.setPlay(isPlay);
        }
    }

    private final void applyWindSpeed() {
        LandscapeContext context = getContext();
        float speed = Math.abs(context.getWindSpeed2d());
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            // Volume maps the absolute wind speed across 4 to 12 onto 0.5 to 1, then multiplies by
            // 0.2. For example, speed 8 gives 0.75, so the volume is 0.15.
            sound.setVolume(MathUtils.map(speed, 4.0f, 12.0f, 0.5f, 1.0f) * 0.2f);
        }
    }

    @Override // yo.lib.gl.stage.landscape.Landscape
    protected void doLandscapeContextChange() {
        // A context change reapplies the play state as well as the wind volume.
        applyContentPlay();
        applyWindSpeed();
    }

    @Override
    protected void doContentPlay(boolean play) {
        applyContentPlay();
    }

    @Override
    protected void doDispose() {
        LoopSound sound = this.waterEffect;
        if (sound != null) {
            sound.dispose();
        }
        super.doDispose();
    }
}
