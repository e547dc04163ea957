/*
 * Builds a field of lit building windows for this landscape part and keeps its colors in step with
 * the landscape context. On attach it creates a BuildingLights object, adds it to the content
 * container, fills its window sheet with twelve rectangular window grids, completes the sheet and
 * runs an initial update. Each grid method groups windows into rooms of one or two windows that
 * share one random distant-window color. update passes the context's moment and location info to
 * the lights and then recolors them. updateLight alone reapplies the distance color transforms and
 * the lights' air tint. The lights exist only between doAttach and doDetach.
 */
package app.landscape.buildinglights;

import core.graphics.color.ColorTransformSource;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.building.lights.BuildingWindowSheet;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

public class KupchinoLights extends LandscapePart {
	/**
	 * Created in doAttach and disposed and cleared in doDetach; the other methods use it without a
	 * null check, so they rely on the part being attached.
	 */
	private BuildingLights lights;
	/**
	 * Alias of lights.windowSheet used by the grid builders; it is cleared together with lights.
	 */
	private BuildingWindowSheet windowSheet;

	public KupchinoLights() {
		// The parallax distance of 1500 is the same distance updateLight uses when it looks up
		// color transforms.
		super("kupchino_mc");
		setParallaxDistance(1500);
	}

	/**
	 * Lays out 21 rows of 3 rooms from (308.9, 35.9) in vector-scale units, bumping the room count
	 * once per room. At scale 1 a room step is 2 × (3.5 + 1) = 9 and a row step is 2 + 2.1 = 4.1,
	 * so row 0 puts windows at x 308.9, 313.4, 317.9, 322.4 and 326.9.
	 */
	private void buildKupchinoGroupA() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(2) * v;
		winxw = (float)(3.5) * v;
		y = (float)(35.899998) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 21; ym++) {
			x = (float)(308.9) * v;
			for (int xm = 0; xm < 3; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, winxw, winyw);
				// The last room in each row gets only one window, so a row holds 5 windows.
				if (xm != 2)
					windowSheet.addWindow(color, x + winxw + gapx, y, winxw, winyw);
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * Same grid scheme with 16 rows of 9 rooms. Sizes passed to addWindow are rounded up with
	 * Math.ceil while x and y advance by the unrounded values. At scale 1 a window 1.5 tall is
	 * drawn 2 tall, but rows still step 1.5 + 2.1 = 3.6.
	 */
	private void buildKupchinoGroupB() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(152) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 16; ym++) {
			x = (float)(1058.95) * v;
			for (int xm = 0; xm < 9; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				// The ninth room keeps a single window, giving 17 windows per row.
				if (xm != 8)
					windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * Each of the 35 rows holds 5 regular two-window rooms followed by 5 narrow two-window rooms,
	 * so each row has 20 windows and 10 rooms.
	 */
	private void buildKupchinoGroupC() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(24.55) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		// Narrow windows and gaps are two fifths of the regular ones, 1.4 and 0.4 units at scale
		// 1, so a narrow room steps 3.6.
		float winxws = winxw *2/5;
		float gapxs = gapx *2/5;
		for (int ym = 0; ym < 35; ym++) {
			x = (float)(1003) * v;
			for (float xm = 0; xm < 5; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			// An extra gap separates the two halves. At scale 1 the regular half ends at 1003 + 5
			// × 9 = 1048, so the narrow windows start at 1049.
			x += gapx;
			// narrower windows continue the same row
			for (float xm = 0; xm < 5; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxws), (float) Math.ceil(winyw));
				windowSheet.addWindow(color, x + winxws + gapxs, y, (float) Math.ceil(winxws), (float) Math.ceil(winyw));
				x += 2 * (winxws + gapxs);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 15 rows of 4 full two-window rooms from (1136.95, 160).
	 */
	private void buildKupchinoGroupD() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(160) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 15; ym++) {
			x = (float)(1136.95) * v;
			for (int xm = 0; xm < 4; xm++) {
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
	 * 22 rows of 6 rooms from (1190.8, 138.4); the sixth room has one window, giving 11 per row.
	 */
	private void buildKupchinoGroupE() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(138.4) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 22; ym++) {
			x = (float)(1190.8) * v;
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
	 * 21 rows of 3 full two-window rooms from (1245.15, 149.7).
	 */
	private void buildKupchinoGroupF() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(149.7) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 21; ym++) {
			x = (float)(1245.15) * v;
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
	 * 12 rows of 3 rooms from (458.05, 76.65); the third room has one window, giving 5 per row.
	 */
	private void buildKupchinoGroupG() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(76.65) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 12; ym++) {
			x = (float)(458.05) * v;
			for (int xm = 0; xm < 3; xm++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				if (xm != 2)
					windowSheet.addWindow(color, x + winxw + gapx, y, (float) Math.ceil(winxw), (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 5 rows of 6 rooms; only the height is rounded up, and the width is passed at the unrounded
	 * scaled size.
	 */
	private void buildKupchinoGroupH() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(131.85) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 5; ym++) {
			x = (float)(774.1) * v;
			for (int xm = 0; xm < 6; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, winxw, (float) Math.ceil(winyw));
				windowSheet.addWindow(color, x + winxw + gapx, y, winxw, (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * 18 rows of 2 rooms; the second room has a single window, giving 3 windows per row with the
	 * width unrounded.
	 */
	private void buildKupchinoGroupI() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(123.5) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 18; ym++) {
			x = (float)(951.4) * v;
			for (int xm = 0; xm < 2; xm++) {
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.currentRoomCount++;
				windowSheet.addWindow(color, x, y, winxw, (float) Math.ceil(winyw));
				if (xm != 1)
					windowSheet.addWindow(color, x + winxw + gapx, y, winxw, (float) Math.ceil(winyw));
				x += 2 * (winxw + gapx);
			}
			y += winyw + gapy;
		}
	}

	/**
	 * The inner loop runs once, so each of the 21 rows is one two-window room, forming a single
	 * column of room pairs.
	 */
	private void buildKupchinoGroupJ() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(114.55) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 21; ym++) {
			x = (float)(965.6) * v;
			for (int xm = 0; xm < 1; xm++) {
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
	 * 10 rows of 3 full rooms from x 975.9, starting at the same y of 114.55 as the column built
	 * by the previous method.
	 */
	private void buildKupchinoGroupK() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(114.55) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 10; ym++) {
			x = (float)(975.9) * v;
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
	 * 16 rows of 9 full rooms from x 975.8, starting at the same top y of 152 as the second group.
	 */
	private void buildKupchinoGroupL() {
		float v = this.getVectorScale();
		float winyw;
		float winxw;
		float gapx;
		float gapy;
		float y;
		float x;
		winyw = (float)(1.5) * v;
		winxw = (float)(3.5) * v;
		y = (float)(152) * v;
		gapx = (float)(1) * v;
		gapy = (float)(2.1) * v;
		for (int ym = 0; ym < 16; ym++) {
			x = (float)(975.8) * v;
			for (int xm = 0; xm < 9; xm++) {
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
	 * Full refresh: time and location go to the lights first, then the colors are recomputed.
	 */
	private void update() {
		lights.setMoment(this.context.moment);
		lights.setLocationInfo(this.context.getLocation().getInfo());
		updateLight();
	}

	/**
	 * Applies distance-based color transforms to the scenery and tints the lights with the
	 * context's "light" transform at the same distance.
	 */
	private void updateLight() {
		float d = 1500;
		DisplayObjectContainer c = this.getContentContainer();
		DisplayObject dob = c;
		DisplayObject bodyDob = c.getChildByNameOrNull("body_mc");
		// When a body_mc child exists, it and an optional snow_mc child get their own transforms
		// instead of the whole container; otherwise the container itself is tinted.
		if (bodyDob != null) {
			DisplayObject snowDob = c.getChildByNameOrNull("snow_mc");
			if (snowDob != null) setDistanceColorTransform(snowDob, d, "snow");
			dob = bodyDob;
		}
		setDistanceColorTransform(dob, d);
		// The transform array comes from a shared source and is filled in place by
		// findColorTransform before the lights receive it.
		float[] cxf = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(cxf, d, "light");
		lights.updateAirColorTransform(cxf);
	}

	/**
	 * The lights are added to the container first, and all twelve grids are built before
	 * complete() is called. update() runs last so that the new sheet starts with the current
	 * moment and colors.
	 */
	@Override
	protected void doAttach() {
		lights = new BuildingLights(2154);
		lights.name = "Kupchino";
		this.getContentContainer().addChild(lights);

		windowSheet = lights.windowSheet;
		windowSheet.name = lights.name;

		buildKupchinoGroupA();
		buildKupchinoGroupG();
		buildKupchinoGroupH();
		buildKupchinoGroupI();
		buildKupchinoGroupJ();
		buildKupchinoGroupK();
		buildKupchinoGroupL();
		buildKupchinoGroupB();
		buildKupchinoGroupC();
		buildKupchinoGroupD();
		buildKupchinoGroupE();
		buildKupchinoGroupF();

		windowSheet.complete();

		update();
	}

	/**
	 * Removes and disposes the lights and clears both fields, so calls that touch them must not
	 * arrive until the next doAttach.
	 */
	@Override
	protected void doDetach() {
		this.getContentContainer().removeChild(lights);
		lights.dispose();
		lights = null;
		windowSheet = null;
	}

	/**
	 * A full context change reruns update; a light-only change reapplies the colors; any other
	 * delta is ignored.
	 */
	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta d) {
		if (d.all) update();
		else if (d.light) updateLight();
	}

	/**
	 * Starts or stops the lights' playback.
	 */
	@Override
	protected void doPlay(boolean value) {
		lights.setPlay(value);
	}
}
