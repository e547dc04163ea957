/*
 * Builds an AnimatedWater display on attach and recolors its parts from weather, wind,
 * temperature, light and sky position: the wave sheet, the sun or moon glitter sheet, the base
 * color sheet and the reflection. update() runs on attach, on full, weather or light context
 * changes, and on full or size sky changes. It reads myWater, which exists only between attach and
 * detach. Subclasses hook in through doInitWater, doUpdateWaveSheet and doUpdateMoonWaveSheet. The
 * front and back distances set the fog mix and the color lookups.
 */
package yo.lib.gl.stage.landscape.parts;

import core.lib.util.StringUtils;
import kit.core.color.ColorInterpolator;
import kit.core.graphics.ColorSheet;
import kit.core.color.ColorSheetUtils;
import core.graphics.color.ColorTransformSource;
import app.texture.Texture;

import app.weather.App;

import rs.lib.mp.display.FloatPoint;
import rs.lib.mp.math.MathUtils;
import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.color.ColorUtils;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.lib.gl.effects.water.animated.AnimatedWater;
import yo.lib.gl.effects.water.animated.WaveSheet;
import yo.lib.gl.effects.water.animated.WindToWaterColorInterpolatorForSea;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.sky.model.SkyModel;
import yo.lib.gl.stage.sky.model.SkyModelDelta;

public class AnimatedWaterPart extends LandscapePart {
	protected AnimatedWater myWater;

	public AnimatedWaterPart() {
		this(null, null);
	}

	public AnimatedWaterPart(String parentDobName, String partName) {
		super(parentDobName, partName);
	}

	@Override
	protected void doStart() {
	}

	protected void doInitWater() {
	}

	/**
	 * Context change handler.
	 */
	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta contextDelta) {
		if (contextDelta.all || contextDelta.weather || contextDelta.light) {
			update();
		}
	}

	@Override
	protected void doAttach() {
		myWater = new AnimatedWater();
		myWater.name = "water_mc";
		// The subclass hook runs before the water is added and first colored, so its setup is in
		// place for the first update.
		doInitWater();
		getContentContainer().addChild(myWater);
		update();

		myWater.setPlay(isPlay());

		SkyModel skyModel = getView().getSkyModel();
		// The sky listener is added only when a sky model exists; doDetach removes it under the
		// same test.
		if (skyModel != null) skyModel.onChange.add(onSkyChange);
	}

	@Override
	protected void doDetach() {
		getContentContainer().removeChild(myWater);
		myWater.dispose();
		myWater = null;

		SkyModel skyModel = getView().getSkyModel();
		if (skyModel != null) skyModel.onChange.remove(onSkyChange);
	}

	@Override
	protected void doDispose() {
	}

	private void update() {
		// Subclass wave-sheet setup runs first, then the glitter sheet is placed, then all colors
		// are applied.
		doUpdateWaveSheet();
		updateMoonWaveSheet();
		updateLight();
	}

	private void updateLight() {
		// Temperature may be NaN; each consumer below checks for that before comparing.
		float temperature = context.getWeather().temperature.getValue();
		float windSpeed = context.getWindSpeed2d();
		float distanceAverage = getDistanceAverage();
		
		updateWavesLight(distanceAverage, temperature);
		updateSheetLight(temperature, windSpeed);
		updateReflectionLight(distanceAverage, temperature, windSpeed);
	}

	private void updateMoonWaveSheet() {
		WaveSheet ws = myWater.getMoonWaveSheet();
		if (ws == null) return;
		boolean visible;
		SkyModel skyModel = getView().getSkyModel();
		if (skyModel == null) return;
		// The glitter follows the sun while it is above the horizon and the moon otherwise.
		// myTempPoint is reused and converted from stage-local to global coordinates.
		if (context.getAstro().position.sun.altitude > 0) skyModel.getSunPointInsideStage(myTempPoint);
		else skyModel.getMoonPointInsideStage(myTempPoint);
		
		getStage().localToGlobal(myTempPoint, myTempPoint);
		float diameter = getStage().distanceLocalToGlobal(skyModel.getSunDiameter() / 2);
		// When the occlusion lookup returns 0, the sheet is hidden and no further work is done.
		if (getView().findShinerOcclusion(myTempPoint.x, myTempPoint.y, diameter) == 0) {
			ws.setVisible(false);
			return;
		}
		myWater.globalToLocal(myTempPoint, myTempPoint);
		float x = myTempPoint.x;

		// The glitter is hidden at -2 or colder and under "mostlyCloudy" or "overcast" cover. A
		// NaN temperature keeps it visible, because NaN <= -2 is false.
		visible = !(context.getWeather().temperature.getValue() <= -2);
		String cloudCover = context.getWeather().sky.cover.getValue();
		if (StringUtils.isEqual(cloudCover, "mostlyCloudy") || StringUtils.isEqual(cloudCover, "overcast"))
			visible = false;

		ws.setVisible(visible);

		if (!visible) return;

		// Only the x position follows the sun or moon, taken in the water's local coordinates.
		ws.setX(x);
		doUpdateMoonWaveSheet(ws);
		ColorTransformUtils.setColor(ws.ctVector, 0xffffff, 0);
		ws.ctVectorUpdated();
	}

	protected void doUpdateMoonWaveSheet(WaveSheet ws) {
	}

	private void updateReflectionLight(float distanceAverage, float temperature, float windSpeed) {
		// A NaN reflection distance means the midpoint of the front and back distances is used.
		float distance = !Float.isNaN(myReflectionDistance) ? myReflectionDistance : distanceAverage;
		float alpha;
		// Below -2 both ends of the output range are 0.2, so icy water reflects at alpha 0.2.
		// Otherwise wind speeds 4..10 map to alpha 1..0, so a speed of 7 gives 0.5.
		if (!Float.isNaN(temperature) && temperature < -2) alpha = MathUtils.map(temperature, -10, -2, 0.2f, 0.2f);
		else alpha = MathUtils.map(Math.abs(windSpeed), 4, 10, 1, 0);
		float[] ct = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(ct, distance);
		ColorTransformUtils.multiplyAlpha(ct, alpha);
		ColorSheetUtils.applyColorTransform(myWater.getReflection(), ct);
	}

	private void updateSheetLight(float temperature, float windSpeed) {
		final int ICE_COLOR = 0xffffff;

		// mix with ice color
		float freezePercent = 0;
		if (!Float.isNaN(temperature) && temperature < -2) {
			float clampedTemperature = Math.max(-10, Math.min(-2, temperature));
			// Example: -6 gives 1 - (-6 + 10) / 8 = 0.5. Temperatures are clamped to the -10..-2
			// range, so -2 gives 0 and -10 or colder gives 1.
			freezePercent = 1 - (clampedTemperature - -10) / 8;
		}

		// mix with wind color
		int waterColor = (Integer) myWindToWaterColorInterpolator.get(Math.abs(windSpeed));
		if (freezePercent != 0) waterColor = ColorUtils.blend(waterColor, freezePercent, ICE_COLOR);
		waterColor = ColorUtils.multiply(waterColor, context.light.getAmbientLightColor());

		// take into account the air
		int fogColor = context.air.mistColor;
		// During a thunder flash, both the water and fog colors are pushed toward white by the
		// flash cover alpha.
		if (context.thunder.isFlash()) {
			float percent = context.thunder.findFlashCoverAlpha();
			waterColor = ColorUtils.blend(waterColor, percent, ICE_COLOR);
			fogColor = ColorUtils.blend(fogColor, percent, ICE_COLOR);
		}

		ColorSheet colorSheet = myWater.getColorSheet();
		// Farther water gets more fog. Vertices 0 and 1 take the back mix and 2 and 3 the front
		// mix.
		float frontFogAlpha = context.air.distanceAirAlpha(myFrontDistance);
		float backFogAlpha = context.air.distanceAirAlpha(myBackDistance);
		int mixedFront = ColorUtils.blend(waterColor, frontFogAlpha, fogColor);
		int mixedBack = ColorUtils.blend(waterColor, backFogAlpha, fogColor);
		colorSheet.setVertexColor(0, mixedBack);
		colorSheet.setVertexColor(1, mixedBack);
		colorSheet.setVertexColor(2, mixedFront);
		colorSheet.setVertexColor(3, mixedFront);
	}

	private void updateWavesLight(float distanceAverage, float temperature) {
		if (myWater.getWaveSheet() == null) return;
		String groundName = "snow";
		String cloudCover = context.getWeather().sky.cover.getValue();
		// The "snow" color set is used unless the cover is "overcast".
		if (StringUtils.isEqual(cloudCover, "overcast")) groundName = "ground";
		context.findColorTransform(myWater.getWaveSheet().ctVector, distanceAverage, groundName);
		boolean visible = true;
		if (!Float.isNaN(temperature)) {
			// Waves are hidden below 2; a NaN temperature leaves them visible. ctVectorUpdated is
			// called only when they are shown.
			if (temperature < 2) visible = false;
		}

		myWater.getWaveSheet().setVisible(visible);
		if (!visible) return;

		myWater.getWaveSheet().ctVectorUpdated();
	}

	private EventListener onSkyChange = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			SkyModelDelta delta = (SkyModelDelta)((DataEvent)event).data;
			// Only full or size sky changes trigger a redraw.
			if (!(delta.all || delta.size)) return;
			update();
		}
	};

	/**
	 * The new sheet uses the shared wave texture and copies scale, period, shift, eye height,
	 * focal length, depth range and density from the source.
	 */
	public WaveSheet createMoonWaveSheetFromSource(WaveSheet source) {
		Texture texture = (Texture)App.getCurrent().getTexturesRepo().waveTextureTask.texture;
		WaveSheet result = new WaveSheet(texture);
		result.name = "moonWaves_mc";

		result.setWaveIdentityScale(source.getWaveIdentityScale());
		result.periodMs = source.periodMs;
		result.waveShiftXDiameter = source.waveShiftXDiameter;
		result.setEyeY(source.getEyeY());
		result.setFocalLength(source.getFocalLength());
		result.setFrontZ(source.getFrontZ());
		result.setBackZ(source.getBackZ());
		result.setDensity(source.getDensity());

		return result;
	}

	@Override
	protected void doPlay(boolean isPlay) {
		myWater.setPlay(isPlay);
	}

	@Override
	protected boolean doSpecialEvent(String event) {
		// Toggles the water's visibility and reports the event as handled; any other event returns
		// false.
		if (StringUtils.isEqual(event, "waterSwitchVisible")) {
			myWater.setVisible(!myWater.isVisible());
			return true;
		}
		return false;
	}

	protected boolean isNoWaveTemperature() {
		float temperature = context.getWeather().temperature.getValue();
		// The threshold is the same -2 used for freezing; NaN counts as not cold.
		return !Float.isNaN(temperature) &&temperature < -2;
	}

	protected void doUpdateWaveSheet() {
	}

	protected float getDistanceAverage() {
		// Midpoint of the range: front 10 and back 30 give 20.
		float distance = myFrontDistance + (myBackDistance - myFrontDistance) / 2;
		return distance;
	}

	public AnimatedWater getWater() {
		return myWater;
	}

	public void setDistanceRange(float front, float back) {
		myFrontDistance = front;
		myBackDistance = back;
	}

	public void setReflectionDistance(float value) {
		myReflectionDistance = value;
	}

	public void setShowMoonWaves(boolean value) {
		// Only stores the flag; no update is triggered here.
		if (myShowMoonWaves == value) return;
		myShowMoonWaves = value;
	}

	public void setWindToWaterColorInterpolator(ColorInterpolator value) {
		myWindToWaterColorInterpolator = value;
	}

	private static final int ICE_COLOR = 0xffffff;
	protected boolean myShowMoonWaves = true;
	private float myReflectionDistance = Float.NaN;
	private float myFrontDistance = 0;
	private float myBackDistance = 0;
	private FloatPoint myTempPoint = new FloatPoint();
	private ColorInterpolator myWindToWaterColorInterpolator = new WindToWaterColorInterpolatorForSea();

}
