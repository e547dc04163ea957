/*
 * Builds a smaller field of lit windows for another landscape part, using the same pattern of
 * grids, updates and lifecycle as its sibling. On attach it creates a BuildingLights object, fills
 * its sheet with four window grids of two-window rooms, completes the sheet and runs an update.
 * Context changes then refresh either everything or only the colors, at the distance of 1000 that
 * matches the parallax distance.
 */
package app.landscape.buildinglights;

import core.graphics.color.ColorTransformSource;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.building.lights.BuildingWindowSheet;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.mp.model.location.LocationInfo;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

public class OzerkiLights extends LandscapePart {
	private BuildingLights lights;
	private BuildingWindowSheet windowSheet;

	public OzerkiLights() {
		super("ozerki_mc");
		setParallaxDistance(1000);
	}

	/**
	 * 12 rows of 2 full rooms from (308.9, 90). At scale 1 a room steps 2 × (4.5 + 1) = 11 and a
	 * row steps 2.5 + 2.4 = 4.9.
	 */
	private void buildOzerkiGroupA() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(2.5) * v;
		winxw = (float)(4.5) * v;
		y = (float)(90) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.4) * v;
		for (int ym = 0; ym < 12; ym++) {
			x = (float)(308.9) * v;
			for (int xm = 0; xm < 2; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 8 rows of 3 full rooms from (453.95, 90.5), with taller windows of 2.7 and a 2.1 row gap.
	 */
	private void buildOzerkiGroupB() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(2.7) * v;
		winxw = (float)(4.5) * v;
		y = (float)(90.5) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 8; ym++) {
			x = (float)(453.95) * v;
			for (int xm = 0; xm < 3; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 19 rows of 3 rooms from (496, 36.6); the third room has a single window, giving 5 windows
	 * per row.
	 */
	private void buildOzerkiGroupC() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(2.7) * v;
		winxw = (float)(4.5) * v;
		y = (float)(36.6) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 19; ym++) {
			x = (float)(496) * v;
			for (int xm = 0; xm < 3; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				if (xm != 2)
					windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 10 rows of 6 rooms from (767.3, 116.6); the sixth room is a single window, giving 11 per
	 * row.
	 */
	private void buildOzerkiGroupD() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(2.7) * v;
		winxw = (float)(4.5) * v;
		y = (float)(116.6) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 10; ym++) {
			x = (float)(767.3) * v;
			for (int xm = 0; xm < 6; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				if (xm != 5)
					windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}


	/**
	 * The moment and location info reach the lights before the colors are recomputed.
	 */
	private void update() {
		lights.setMoment(context.moment);
		LocationInfo info = context.getLocation().getInfo();
		lights.setLocationInfo(info);
		updateLight();
	}

	/**
	 * Tints body_mc, and snow_mc under the "snow" key, when body_mc exists, or else the whole
	 * container; it then fills a shared transform array for the lights' air tint.
	 */
	private void updateLight() {
		float d = 1000;
		DisplayObjectContainer c = getContentContainer();
		DisplayObject dob = c;
		DisplayObject bodyDob = c.getChildByNameOrNull("body_mc");
		if (bodyDob != null) {
			DisplayObject snowDob = c.getChildByNameOrNull("snow_mc");
			if (snowDob != null) setDistanceColorTransform(snowDob, d, "snow");
			dob = bodyDob;
		}
		setDistanceColorTransform(dob, d);
		float[] cxf = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(cxf, d, "light");
		lights.updateAirColorTransform(cxf);
	}

	/**
	 * The sheet is named only after complete() is called, unlike the sibling part, which names it
	 * before building.
	 */
	@Override
	protected void doAttach() {
		lights = new BuildingLights(302);
		windowSheet = lights.windowSheet;
		lights.name = "Ozerki";
		this.getContentContainer().addChild(lights);
		buildOzerkiGroupA();
		buildOzerkiGroupB();
		buildOzerkiGroupC();
		buildOzerkiGroupD();

		windowSheet.complete();
		windowSheet.name = lights.name;

		update();
	}

	/**
	 * Disposes and clears the lights, so the other methods must not run until the part is attached
	 * again.
	 */
	@Override
	protected void doDetach() {
		this.getContentContainer().removeChild(lights);
		lights.dispose();
		lights = null;
		windowSheet = null;
	}

	/**
	 * A full delta reruns update; a light-only delta reapplies the colors only.
	 */
	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta d) {
		if (d.all) update();
		else if (d.light) updateLight();
	}

	@Override
	protected void doPlay(boolean value) {
		lights.setPlay(value);
	}

}
