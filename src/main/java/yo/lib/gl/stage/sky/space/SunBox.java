/*
 * Places and shades the Sun sprite from the sky model. The Sun is created when content first
 * becomes visible. After that, each validation positions it, scales it to the model's sun
 * diameter, sizes the crown from the sun altitude and tints both layers. Sky changes only
 * invalidate the box. myTempPoint is reused by both getSunPointInsideSky calls, so each call
 * overwrites it.
 */
package yo.lib.gl.stage.sky.space;

import kit.core.color.ArgbColor;

import rs.lib.mp.Logger;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.DataEvent;

import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.gl.stage.sky.model.SkyModelDelta;
import yo.lib.gl.stage.sky.model.SunCrownAlphaInterpolator;

public class SunBox extends SkyPartBox {
    private Sun mySun;
    private ArgbColor myTempAlphaColor = new ArgbColor();
    private FloatPoint myTempPoint = new FloatPoint();

	public SunBox(Sky sky) {
		super(sky);
	}
	
	public Sun getSun() {
		return mySun;
	}
	
	@Override
	protected void doValidate() {
		update();
	}

	@Override
	protected void doSkyChange(DataEvent e) {
		SkyModelDelta d = (SkyModelDelta)e.data;
		if (!d.all && d.contextDelta == null && !d.size) return;
		invalidate();
	}

	private void update() {
		SkyModel skyModel = getSkyModel();
		boolean observed = skyModel.isSunObserved();
		mySun.setVisible(observed);
		if (!observed) return;
		FloatPoint point = skyModel.getSunPointInsideSky(myTempPoint);
		// If the point is missing, the code logs the error and places the sun at (100, 10) so that
		// it stays drawable.
		if (point == null) {
			Logger.error("SunBox, skyModel.sunPoint not found", "skyModel.width=" + skyModel.getWidth() + ", sunp=" + skyModel.momentModel.astro.position.sun);
			point = myTempPoint;
			point.x = 100;
			point.y = 10;
		}
		mySun.setX(point.x);
		mySun.setY(point.y);

		// Rescales only when the change exceeds 0.01, to avoid resetting the scale on tiny drifts.
		// For example, a diameter of 1.5 times DEFAULT_SUN_DIAMETER gives a scale of 1.5.
		double r = 0.01;
		float scale = skyModel.getSunDiameter()/skyModel.DEFAULT_SUN_DIAMETER;
		if (Math.abs(mySun.getScaleX() - scale) > r) {
			mySun.setScaleX(scale);
			mySun.setScaleY(scale);
		}
		updateCrownScale();
		updateLight();
	}
	
	private void updateCrownScale() {
		double sunAltitude = getLandscapeContext().momentModel.astro.position.sun.altitude;
		DisplayObject crown = mySun.getCrown();
		float value = (Float) SunCrownAlphaInterpolator.INSTANCE.get((float) sunAltitude);
		float k = 0.6f;
		// The crown scale is value × 1.2, so an interpolated 0.5 gives 0.6.
		float scale = value * k * 2;
		crown.setScaleX(scale);
		crown.setScaleY(scale);
    }

	private void updateLight() {
		int argb = getSkyModel().getSunColor();
		FloatPoint sunPointInsideSky = getSkyModel().getSunPointInsideSky(myTempPoint);
		if (sunPointInsideSky == null) {
			Logger.log("getModel().getSunPointInsideStage() is null");
			return;
		}
		if (getSkyModel() == null) {
			Logger.log("SunBox, getModel() is null");
			return;
		}
		if (getSkyModel().getMistCover() == null) {
			Logger.log("SunBox, getModel().getMistCover() is null");
			return;
		}
		ArgbColor color = getSkyModel().getMistCover().getAlphaColorForY(sunPointInsideSky.y, myTempAlphaColor);
		// With no mist colour, or mist alpha 0, the transform gets mist 0. Otherwise the mist
		// colour gets the alpha from getSunCoverAlpha.
		int mist = 0;
		if (color != null && color.alpha != 0) {
			float alpha = SkyModel.getSunCoverAlpha(color.alpha);
			mist = ColorUtils.applyAlpha(color.color, alpha);
		}

		// The stage's temp buffer is filled once and then applied to both layers.
		float[] out = getStage().getTempColorTransform();
		ColorTransformUtils.computeTransform(out, argb, mist, 1f);
		mySun.getBody().setColorTransform(out);
		mySun.getCrown().setColorTransform(out);
		// The body alpha maps white alpha 0..1 onto 0.1..0.9, while the crown takes the white
		// alpha directly.
		mySun.getBody().setAlpha(getSkyModel().getWhiteAlpha() * 0.8f + 0.1f);
		mySun.getCrown().setAlpha(getSkyModel().getWhiteAlpha());
	}

	@Override
	protected void doContentVisible(boolean value) {
		if (!value) return;
		if (mySun == null) create();
		invalidate();
	}

	private void create() {
		name = "SunBox";
		// Requires the sky to be a ClassicSky, because the textures come from its atlas.
		mySun = new Sun(((ClassicSky)(sky)).getAtlas());
		addChild(mySun);
	}
}
