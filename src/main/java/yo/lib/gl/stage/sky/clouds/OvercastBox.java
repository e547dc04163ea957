/*
 * Shows a scrolling two-layer overcast cloud sheet over the sky box, faded by the weather
 * transition phase. Visibility and sky changes call update, which hides the sheet at phase 0 and
 * otherwise invalidates. doValidate then sizes the sheet, sets the wind scroll for both layers,
 * and tints both colours with the lightness-clamped overcast light. It rewrites the air-coloured
 * cover gradient only when the air has changed noticeably.
 */
package yo.lib.gl.stage.sky.clouds;

import java.util.ArrayList;

import core.lib.util.StringUtils;
import core.lib.color.Hsl;
import kit.core.color.gradient.CoverGradientStop;

import moment.model.MomentModelState;
import moment.model.weather.MomentWeather;

import rs.lib.mp.DebugFlags;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.DataEvent;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.SkyPartBox;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.gl.stage.sky.model.SkyModelDelta;

public class OvercastBox extends SkyPartBox {
	private DoubleBitmapCloudSheet mySheet;

	/**
	 * These hold 0 until doValidate reads them from the sky model, so the constructor passes 0 to
	 * the sheet.
	 */
	private int myForeground;
	private int myBackground;
	/**
	 * These hold the last values written into the cover gradient; doValidate compares against them
	 * to skip needless rebuilds.
	 */
	private float myLastTopCoverAlpha;
	private int myLastCoverColor;
	private float myTransitionPhase = 1;
	private Hsl myTempHsl = new Hsl();

	public OvercastBox(ClassicSky skyPart) {
		super(skyPart);

		mySheet = new DoubleBitmapCloudSheet();
		mySheet.setForeground(myForeground);
		mySheet.setBackground(myBackground);
		mySheet.setCoverGradient(mySheet.createDummyCoverGradient());
		mySheet.setVisible(false);
		mySheet.setPlay(false);
		this.addChild(mySheet);
		mySheet.setTexture(skyPart.getOvercastTexture());
	}

	/**
	 * Layer 0 drifts at 1.5 times the wind, and layer 1 moves the opposite way. With speedX 2,
	 * layer 0 gets x = 3, and layer 1 gets -9 under mostlyCloudy or -18 under any other cover.
	 */
	private void setWindSpeedMs (float speedX, float speedY) {
		float speedFactor = 1.5f;
		float x = speedX * speedFactor;
		float y = speedY * speedFactor;
		mySheet.setLayerPixelPerSecond(0, x, y);
		MomentModelState state = getLandscapeContext().momentModel.weather;
		MomentWeather weather = state.weather;
		String cover = weather.cover.getValue();
		if (StringUtils.isEqual(cover, "mostlyCloudy")) {
			x *= 3;
			y *= 3.5f;
		}
		else {
			x *= 6;
			y *= 2;
		}
		mySheet.setLayerPixelPerSecond(1, -x, -y);
	}

	private void update () {
		MomentModelState state = getLandscapeContext().momentModel.weather;
		MomentWeather weather = state.weather;
		myTransitionPhase = weather.getTransitionPhase();
		// Any nonzero phase shows the sheet, including mid-transition, but only while the box
		// itself is visible.
		boolean visible = !(myTransitionPhase == 0);
		mySheet.setVisible(isVisible() && visible);
		if (visible) invalidate();
	}

	@Override
	protected void doContentPlay(boolean v) {
		mySheet.setPlay(v);
	}

	@Override
	protected void doContentVisible(boolean v) {
		if (!v) return;
		update();
	}

	@Override
	protected void doSkyChange(DataEvent event) {
		if (!isContentVisible()) return;
		SkyModelDelta delta = (SkyModelDelta)event.data;
		LandscapeContextDelta contextDelta = delta.contextDelta;
		boolean all = delta.all;
		if (all || (contextDelta != null) && (contextDelta.all || contextDelta.weather || contextDelta.light)) {
			update();
		}
	}

	@Override
	protected void doValidate() {
		// A hidden sheet skips all updates, so its colours and gradient stay as they were until a
		// later validate while visible.
		if (!mySheet.isVisible()) return;

		SkyModel skyModel = sky.getModel();
		myForeground = skyModel.getOvercastForeground();
		myBackground = skyModel.getOvercastBackground();
		MomentModelState state = getLandscapeContext().momentModel.weather;
		MomentWeather weather = state.weather;

		boolean fakeNaN = DebugFlags.YO_FAKE_OHA;

		// One pixel is added before truncating, e.g. a width of 799.6 becomes 800.
		mySheet.setSize((int)(getWidth() + 1), (int)(getHeight() + 1));

		float wind = getLandscapeContext().getWindSpeed2d();
		if (Float.isNaN(wind)) {
			wind = 0;
		}
		// The vertical speed is a fresh random 0..0.5 share of the horizontal speed on every
		// validate.
		setWindSpeedMs(wind, (float)(wind * 0.5 * Math.random()));

		int color = getLandscapeContext().light.getOvercastSheetLightColor();
		
		// Brightness ranges 0.8..1.0. The lightness is clamped into [minVal, brightness], and the
		// conversion is skipped when neither bound could change it.
		float brightness = 0.8f + 0.2f * getSkyModel().getWhiteAlpha();
		float minVal = skyModel.getMinimalOvercastSheetLight();
		if (minVal != 0 || brightness != 1) {
			ColorUtils.rgbToHsl(color, myTempHsl);
			if (myTempHsl.getLightness() < minVal) myTempHsl.setLightness(minVal);
			if (myTempHsl.getLightness() > brightness) myTempHsl.setLightness(brightness);
			color = ColorUtils.hslToRgb(myTempHsl);
		}
		int foreground = ColorUtils.multiply(myForeground, color);
		int background = ColorUtils.multiply(myBackground, color);

		float alpha = myTransitionPhase;

		// The phase is clamped to 0..1; the foreground layer gets 90% of it and the background
		// layer gets all of it.
		alpha = Math.min(1, Math.max(0, alpha));

		mySheet.setForeground(foreground, alpha * 0.9f);

		mySheet.setBackground(background, (float)(alpha * 1));

		// update cover gradient
		ArrayList<CoverGradientStop> cg = mySheet.getCoverGradient();
		int airColor = getLandscapeContext().air.color;
		float topCoverAlpha = getLandscapeContext().air.distanceAirAlpha(500);
		// Changes of 0.01 or less in alpha are ignored. The gradient needs at least two stops: the
		// stop at 204 takes the distance alpha, and the stop at 255 is fully opaque air colour.
		if (Math.abs(myLastTopCoverAlpha - topCoverAlpha) > 0.01f || myLastCoverColor != airColor) {
			myLastTopCoverAlpha = topCoverAlpha;
			myLastCoverColor = airColor;
			CoverGradientStop s = cg.get(0);
			s.color = airColor;
			s.position = 204;
			s.alpha = topCoverAlpha;

			s = cg.get(1);
			s.color = airColor;
			s.position = 255;
			s.alpha = 1;

			mySheet.invalidateCoverGradient();
		}
	}
}
