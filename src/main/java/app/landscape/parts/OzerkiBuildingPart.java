/*
 * Builds and drives the lit-window layer for a distant building. On attach, a BuildingLights
 * object is added to the content container, and its window sheet is filled by nine block methods.
 * Each block lays out a grid of windows at positions multiplied by the part's vector scale, giving
 * each window a random distant-window colour. The sheet is then completed, and update() pushes the
 * current moment and location into the lights. Context changes either rerun that full update or
 * only the recolouring, and play state is forwarded to the lights.
 */
package app.landscape.parts;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.building.lights.BuildingWindowSheet;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.color.ColorTransformUtils;

public class OzerkiBuildingPart extends LandscapePart {
	private float scale;
	private BuildingLights lights;
	private BuildingWindowSheet windowSheet;
	/**
	 * Scratch array that updateLight fills with the "light" transform at distance 1200 before
	 * handing it to the lights.
	 */
	private float[] colorTransform = ColorTransformUtils.create();

	public OzerkiBuildingPart() {
		super("ozerki");
		setDistance(1200F);
	}

	/**
	 * Two columns by three rows; every window is dx by dy, rounded up, so 14.45 becomes 15 at
	 * scale 1.
	 */
	private void addWindowBlock1() {
		float dx = 14.45F * scale;
		float dy = 6.9F * scale;
		float x = 8.3F * scale;
		float y = 41.1F * scale;

		// Margins are chosen so the next window starts at a fixed coordinate. At scale 1, marginX
		// = 24 - (8.3 + 14.45) = 1.25, which puts column two at x = 24. Likewise marginY = 56.1 -
		// 48 = 8.1, giving rows at 41.1, 56.1 and 71.1.
		float marginX = (24 * scale - (x + dx));
		float marginY = 56.1F * scale - (y + dy);

		for (int i = 0; i < 3; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 2; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += dx + marginX;
			}
			y += dy + marginY;
		}
	}

	/**
	 * Three by three grid using the same margin scheme: columns repeat every 60.25 - 44.7 = 15.55
	 * and rows every 16 units at scale 1.
	 */
	private void addWindowBlock2() {
		float dx = 14.3F * scale;
		float dy = 7.8F * scale;
		float x = 44.7F * scale;
		float y = 45.75F * scale;

		float marginX = (60.25F * scale - (x + dx));
		float marginY = 61.75F * scale - (y + dy);

		for (int i = 0; i < 3; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 3; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += dx + marginX;
			}
			y += dy + marginY;
		}
	}

	private void addWindowBlock3() {
		float dy = 6.95F * scale;
		float x = 199.65F * scale;
		float y = 40.05F * scale;

		// Ten windows share a 95.95-unit span with no gap, so each is 9.595 wide at scale 1 and
		// they abut.
		float dx = 95.95F * scale / 10;
		float marginY = (55.05F * scale - (y + dy));

		for (int i = 0; i < 5; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 10; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += 0 + dx;
			}
			y += dy + marginY;

			// After the second and third rows the next row drops one extra unit; this unit is not
			// multiplied by scale.
			if (i == 1) {
				y += 1;
			}

			if (i == 2) {
				y += 1;
			}
		}
	}

	private void addWindowBlock4() {
		float dy = 6.65F * scale;
		float x = 323F * scale;
		float y = 25.05F * scale;

		// Eight abutting windows across 67.65 units, three rows.
		float dx = 67.65F * scale / 8;
		float marginY = (40.05F * scale - (y + dy));

		for (int i = 0; i < 3; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 8; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += 0 + dx;
			}
			y += dy + marginY;
		}
	}

	/**
	 * Each of the two rows has one window at x 506.45, then three abutting windows starting at
	 * 525.65; all four share the same dx.
	 */
	private void addWindowBlock5() {
		float dx = 9.65F * scale / 1;
		float dy = 6 * scale;
		float x = 506.45F * scale;
		float y = 20.5F * scale;

		float marginY = (34.5F * scale - (y + dy));

		for (int i = 0; i < 2; i++) {
			float windowX = x;
			float windowY = y;
			windowSheet.currentRoomCount += 1;
			int color = BlFactory.randomiseDistantWindowColor();
			windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));

			windowX = 525.65F * scale;
			for (int j = 0; j < 3; j++) {
				windowSheet.currentRoomCount += 1;
				color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += 0 + dx;
			}
			y += dy + marginY;
		}
	}

	private void addWindowBlock6() {
		// Twelve abutting windows across 91.5 units, three rows starting near the top at y 6.
		float dx = 91.5F * scale / 12;
		float dy = 7.65F * scale;
		float x = 568.75F * scale;
		float y = 6F * scale;

		float marginY = (21 * scale - (y + dy));

		for (int i = 0; i < 3; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 12; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += 0 + dx;
			}
			y += dy + marginY;
		}
	}

	/**
	 * Four rows of two windows, with the second column starting at 756.5.
	 */
	private void addWindowBlock7() {
		float dx = 22.3F * scale;
		float dy = 6.5F * scale;
		float x = 725.1F * scale;
		float y = 46.7F * scale;

		float marginX = (756.5F * scale - (x + dx));
		float marginY = 61.7F * scale - (y + dy);

		for (int i = 0; i < 4; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 2; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += dx + marginX;
			}
			y += dy + marginY;
		}
	}

	/**
	 * Two separate grids: four rows of three starting at 1009.35, then two rows of two starting at
	 * 1063.95, each with its own sizes and margins.
	 */
	private void addWindowBlock8() {
		float dx = 14.2F * scale;
		float dy = 6.1F * scale;
		float x = 1009.35F * scale;
		float y = 54.45F * scale;

		float marginX = (1024.8F * scale - (x + dx));
		float marginY = 66.45F * scale - (y + dy);

		for (int i = 0; i < 4; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 3; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += dx + marginX;
			}
			y += dy + marginY;
		}

		dx = 12.9F * scale;
		dy = 6 * scale;
		x = 1063.95F * scale;
		y = 49.7F * scale;

		marginX = (1078F * scale - (x + dx));
		marginY = 61.7F * scale - (y + dy);

		for (int i = 0; i < 2; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 2; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += dx + marginX;
			}
			y += dy + marginY;
		}
	}

	private void addWindowBlock9() {
		// Eight abutting windows across 55.7 units, six rows; this is the largest row count of any
		// block.
		float dx = 55.7F * scale / 8;
		float dy = 7.05F * scale;
		float x = 1142.9F * scale;
		float y = 40.3F * scale;

		float marginY = (54.3F * scale - (y + dy));

		for (int i = 0; i < 6; i++) {
			float windowX = x;
			float windowY = y;
			for (int j = 0; j < 8; j++) {
				windowSheet.currentRoomCount += 1;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, windowX, windowY, (float)Math.ceil(dx), (float)Math.ceil(dy));
				windowX += 0 + dx;
			}
			y += dy + marginY;
		}
	}

	/**
	 * Full refresh: moment and location info reach the lights before the colours are recomputed.
	 */
	private void update() {
		lights.setMoment(context.moment);
		lights.setLocationInfo(context.getLocation().getInfo());
		updateLight();
	}

	private void updateLight() {
		DisplayObject snow = null;
		// Falls back to dob when there is no content container; otherwise the child named "body"
		// is used.
		DisplayObject body = dob;
		DisplayObjectContainer container = getContentContainer();
		if (container != null) {
			body = container.getChildByNameOrNull("body");
			snow = container.getChildByNameOrNull("snow");
			if (snow != null) {
				setDistanceColorTransform(snow, 1200, "snow");
			}
		}

		float[] colorTransform = this.colorTransform;
		setDistanceColorTransform(body, 1200);

		// Overwrites the field in place, and the same array is then passed on, so its values are
		// only valid right after this call.
		context.findColorTransform(colorTransform, 1200, "light");

		lights.updateAirColorTransform(colorTransform);
	}

	@Override
	protected void doAttach() {
		// The nine blocks add 6 + 9 + 50 + 24 + 8 + 36 + 8 + 16 + 48 = 205 windows, the same
		// number passed here. Changing any block's counts changes that total.
		lights = new BuildingLights(205);
		lights.name = "ozerki_lights";
		getContentContainer().addChild(lights);
		windowSheet = lights.windowSheet;

		// Scale must be read before any block runs, because every position and size is multiplied
		// by it.
		scale = this.getVectorScale();

		addWindowBlock1();
		addWindowBlock2();
		addWindowBlock3();
		addWindowBlock4();
		addWindowBlock5();
		addWindowBlock6();
		addWindowBlock7();
		addWindowBlock8();
		addWindowBlock9();

		// Called only once all windows have been added.
		windowSheet.complete();

		update();
	}

	@Override
	protected void doDetach() {
		// Removes the lights from the container before disposing dob, then clears both references.
		getContentContainer().removeChild(lights);
		this.lights = null;
		this.dob.dispose();
		this.dob = null;
	}

	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta d) {
		if (d.all) {
			update();
		} else if (d.light) {
			updateLight();
		}
	}

	@Override
	protected void doPlay(boolean isPlay) {
		// The lights exist only between attach and detach.
		lights.setPlay(isPlay);
	}
}
