/*
 * Tints this part's named children body, snow and lights for distance 1500, on attach and whenever
 * the context's light changes. lights is shown only while the context reports it is dark for a
 * human.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObject;

import kit.core.color.ColorSheetUtils;
import core.graphics.color.ColorTransformSource;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class NightLightsPart extends LandscapePart {

	public NightLightsPart(String name) {
		super(name);
		// 1500 is also the distance used for every color-transform lookup in update.
		setDistance(1500);
	}
	
	private void update() {
		boolean isDark = context.light.isDarkForHuman();
		ColorTransformSource cts = ColorTransformSource.instance.get();
		float[] landCt = cts.getTransform();
		context.findColorTransform(landCt, 1500);
		float[] lightCt = cts.getLightTransform();
		context.findColorTransform(lightCt, 1500, "light");
		DisplayObject lights = getContentContainer().getChildByNameOrNull("lights");
		DisplayObject body = getContentContainer().getChildByNameOrNull("body");
		ColorSheetUtils.applyColorTransform(body, landCt);
		DisplayObject snow = getContentContainer().getChildByNameOrNull("snow");
		// snow is optional; body and lights are used without a null check, so the content must
		// contain them.
		if (snow != null) {
			float[] snowCt = cts.getSnowTransform();
			context.findColorTransform(snowCt, 1500, "snow");
			ColorSheetUtils.applyColorTransform(snow, snowCt);
		}
		// Visibility is set before the early return, so lights are hidden in daylight and get
		// their transform only while shown.
		lights.setVisible(isDark);
		if (!isDark) {
			return;
		}
		ColorSheetUtils.applyColorTransform(lights, lightCt);
	}

	@Override
	protected void doAttach() {
		update();
	}

	@Override
	protected void doDetach() {
		
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		if (delta.all || delta.light) {
			update();
		}
	}
}
