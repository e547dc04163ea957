/*
 * Places window lights over this layer's building art. On attach it creates a BuildingLights
 * object and puts it under the content's "body" child, or under the content container when there
 * is none. It then fills the object's window sheet from twenty hard-coded grids, whose vector
 * coordinates are multiplied by the vector scale, completes the sheet and syncs it with the
 * context. Later context changes either redo the full sync or only the tint. Detach removes and
 * disposes the lights, so lights and windowSheet are usable only between attach and detach.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

import core.graphics.color.ColorTransformSource;

import yo.lib.gl.effects.building.lights.BlFactory;
import yo.lib.gl.effects.building.lights.BuildingLights;
import yo.lib.gl.effects.building.lights.BuildingWindowSheet;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class BuildingLightsPart extends LandscapePart {
	/**
	 * Created in doAttach and set to null in doDetach; doPlay, update and updateLight all
	 * dereference it, so they rely on the part being attached.
	 */
	private BuildingLights lights;
	/**
	 * Taken from lights.windowSheet in doAttach; every grid method appends to it, and complete()
	 * is called once after the last grid.
	 */
	private BuildingWindowSheet windowSheet;
	/**
	 * Vector scale captured in doAttach before any grid runs; each grid multiplies its raw
	 * coordinates by it, so at scale 2 a window at x 16.35 lands at 32.7.
	 */
	private float scale;

	public BuildingLightsPart(String name) {
		super(name);
		// 1200 is also the distance passed to every color-transform lookup in updateLight, so the
		// tint is computed for the same distance this part is set to.
		setParallaxDistance(1200);
		setDistance(1200);
	}
	
	/**
	 * 3 by 4 grid, 12 windows; dx and dy are the gaps left after one window, taken from the next
	 * window's position: column pitch 31.2 - 16.35 = 14.85, gap dx = 31.2 - (16.35 + 10.55) = 4.3,
	 * row pitch 42.25 - 26.25 = 16, all times scale.
	 */
	private void addWindowGrid01() {
		float x0 = 16.35f * scale;
		float y0 = 26.25f * scale;
		float w = 10.55f * scale;
		float h = 6.45f * scale;
		float dx = 31.2f * scale - (x0 + w);
		float dy = 42.25f * scale - (y0 + h);
		int countX = 3;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				// Incremented once per added window, so across all twenty grids it grows by 467.
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				// Sizes are rounded up with Math.ceil while positions stay fractional, so at scale
				// 1 a 10.55 by 6.45 window is added as 11 by 7.
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}

			// y0 doubles as the row cursor, so each row starts h + dy, here 16 * scale, below the
			// previous one.
			y0 += h + dy;
		}
	}

	/**
	 * Adds 38 windows in two blocks that share w, h, dx and dy: first 6 cells by 3 rows, then a
	 * narrower block below.
	 */
	private void addWindowGrid02() {
		float x0 = 605.2f * scale;
		float y0 = 53.35f * scale;
		float w = 7.575f * scale;
		float h = 4.6f * scale;
		// dx is measured across two cells: 621.7 - (605.2 + 2 * 7.575) = 1.35 times scale.
		float dx = 621.7f * scale - (x0 + 2 * w);
		float dy = 62.9f * scale - (y0 + h);
		int countX = 6;
		int countY = 3;
		int windowWidthInCells = 2;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w;
				// x advances by w after every cell and by dx only after every second cell, so
				// cells form pairs starting at 605.2, 621.7 and 638.2 times scale.
				if (((columnIndex + 1) % windowWidthInCells) == 0) {
					x += dx;
				}
			}
			
			y0 += h + dy;
		}
		
		// The second block keeps y0 where the first one stopped, 53.35 + 3 * 9.55 = 82.0 times
		// scale, and starts at the second pair's x of 621.7.
		countX = 4;
		windowWidthInCells = 2;
		x0 = 621.7f * scale;
		// Seven rows: rows 0 to 2 hold 4 cells (two pairs), rows 3 to 6 hold 2 cells starting at
		// 638.2, giving 12 + 8 = 20 windows.
		for (int rowIndex = 0; rowIndex < 7; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w;
				if (((columnIndex + 1) % windowWidthInCells) == 0) {
					x += dx;
				}
			}
			
			y0 += h + dy;
			// After row 0 the normal step is overwritten and y0 jumps to 94.85 * scale; later rows
			// step by 9.55 * scale again.
			if (rowIndex == 0) {
				y0 = 94.85f * scale;
			}
			// x0 and countX are read when each row starts, so this change takes effect from row 3.
			if (rowIndex == 2) {
				x0 = 638.2f * scale;
				countX = 2;
			}
		}
	}

	/**
	 * Grids without dx put columns edge to edge, x advancing by exactly w; only rows are spaced,
	 * here by a pitch of 77.05 - 69.45 = 7.6 times scale, over 5 by 8 = 40 windows.
	 */
	private void addWindowGrid03() {
		float x0 = 665.05f * scale;
		float y0 = 69.45f * scale;
		float w = 9.74f * scale;
		float h = 5.58f * scale;
		float dy = 77.05f * scale - (y0 + h);
		int countX = 5;
		int countY = 8;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 columns by 6 rows, 18 windows; column pitch 765.5 - 746.8 = 18.7 and row pitch 40.95 -
	 * 29.5 = 11.45, times scale.
	 */
	private void addWindowGrid04() {
		float x0 = 746.8f * scale;
		float y0 = 29.5f * scale;
		float w = 13.3f * scale;
		float h = 4.6f * scale;
		float dx = 765.5f * scale - (x0 + w);
		float dy = 40.95f * scale - (y0 + h);
		int countX = 3;
		int countY = 6;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 5 by 8, 40 windows, with columns touching and a row pitch of 56.1 - 48.5 = 7.6 times scale.
	 */
	private void addWindowGrid05() {
		float x0 = 811.45f * scale;
		float y0 = 48.5f * scale;
		float w = 11.96f * scale;
		float h = 5.58f * scale;
		float dy = 56.1f * scale - (y0 + h);
		int countX = 5;
		int countY = 8;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 5 by 8, 40 windows; the row pitch of 56.7 - 50.15 = 6.55 leaves a 3.4 gap under each
	 * 3.15-high window.
	 */
	private void addWindowGrid06() {
		float x0 = 906.95f * scale;
		float y0 = 50.15f * scale;
		float w = 8.76f * scale;
		float h = 3.15f * scale;
		float dy = 56.7f * scale - (y0 + h);
		int countX = 5;
		int countY = 8;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 4 by 6, 24 windows, with columns touching and a row pitch of 27.8 - 16.45 = 11.35 times
	 * scale.
	 */
	private void addWindowGrid07() {
		float x0 = 959.25f * scale;
		float y0 = 16.45f * scale;
		float w = 8.6375f * scale;
		float h = 5.45f * scale;
		float dy = 27.8f * scale - (y0 + h);
		int countX = 4;
		int countY = 6;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * Same size, spacing and 4 by 6 layout as grid 07, shifted right by 1002.8 - 959.25 = 43.55
	 * times scale.
	 */
	private void addWindowGrid08() {
		float x0 = 1002.8f * scale;
		float y0 = 16.45f * scale;
		float w = 8.6375f * scale;
		float h = 5.45f * scale;
		float dy = 27.8f * scale - (y0 + h);
		int countX = 4;
		int countY = 6;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 4, 12 windows, the same window size as grid 01 but with a column pitch of 14.85 and a
	 * row pitch of 16.0 times scale.
	 */
	private void addWindowGrid09() {
		float x0 = 1043.7f * scale;
		float y0 = 57.7f * scale;
		float w = 10.55f * scale;
		float h = 6.45f * scale;
		float dx = 1058.55f * scale - (x0 + w);
		float dy = 73.7f * scale - (y0 + h);
		int countX = 3;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 6, 18 windows; gap dx = 1111.85 - (1102.55 + 6.65) = 2.65 times scale.
	 */
	private void addWindowGrid10() {
		float x0 = 1102.55f * scale;
		float y0 = 29.75f * scale;
		float w = 6.65f * scale;
		float h = 5.4f * scale;
		float dx = 1111.85f * scale - (x0 + w);
		float dy = 43.15f * scale - (y0 + h);
		int countX = 3;
		int countY = 6;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 2 by 4, 8 windows, with columns touching and a row pitch of 64.5 - 55.55 = 8.95 times scale.
	 */
	private void addWindowGrid11() {
		float x0 = 1133.2f * scale;
		float y0 = 55.55f * scale;
		float w = 9.95f * scale;
		float h = 4.3f * scale;
		float dy = 64.5f * scale - (y0 + h);
		int countX = 2;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 4, 12 windows; the only grid with an integer origin x.
	 */
	private void addWindowGrid12() {
		float x0 = 62 * scale;
		float y0 = 52.25f * scale;
		float w = 8.766666f * scale;
		float h = 4.6f * scale;
		float dy = 61.8f * scale - (y0 + h);
		int countX = 3;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 5, 15 windows; column pitch 1178.25 - 1166.35 = 11.9 times scale.
	 */
	private void addWindowGrid13() {
		float x0 = 1166.35f * scale;
		float y0 = 29.45f * scale;
		float w = 8.45f * scale;
		float h = 4.6f * scale;
		float dx = 1178.25f * scale - (x0 + w);
		float dy = 40.9f * scale - (y0 + h);
		int countX = 3;
		int countY = 5;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}
			
			y0 += h + dy;
		}
	}
	
	/**
	 * 2 by 4, 8 windows, with columns touching and a row pitch of 71.55 - 64.3 = 7.25 times scale.
	 */
	private void addWindowGrid14() {
		float x0 = 94.25f * scale;
		float y0 = 64.3f * scale;
		float w = 7.4f * scale;
		float h = 3.95f * scale;
		float dy = 71.55f * scale - (y0 + h);
		int countX = 2;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}
	
	/**
	 * 3 by 6, 18 windows; gap dx = 143.75 - (131.4 + 8.75) = 3.6 times scale.
	 */
	private void addWindowGrid15() {
		float x0 = 131.4f * scale;
		float y0 = 15.25f * scale;
		float w = 8.75f * scale;
		float h = 5.8f * scale;
		float dx = 143.75f * scale - (x0 + w);
		float dy = 29.6f * scale - (y0 + h);
		int countX = 3;
		int countY = 6;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w + dx;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 5, 15 windows, with columns touching and a row pitch of 52.4 - 42.85 = 9.55 times
	 * scale.
	 */
	private void addWindowGrid16() {
		float x0 = 171.9f * scale;
		float y0 = 42.85f * scale;
		float w = 8.783334f * scale;
		float h = 4.6f * scale;
		float dy = 52.4f * scale - (y0 + h);
		int countX = 3;
		int countY = 5;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * The largest grid: 5 by 16 = 80 windows, with a row pitch of 34.15 - 28.15 = 6 times scale.
	 */
	private void addWindowGrid17() {
		float x0 = 292.35f * scale;
		float y0 = 28.15f * scale;
		float w = 7.25f * scale;
		float h = 3.3f * scale;
		float dy = 34.15f * scale - (y0 + h);
		int countX = 5;
		int countY = 16;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 7, 21 windows, with a row pitch of 37.6 - 28.5 = 9.1 times scale.
	 */
	private void addWindowGrid18() {
		float x0 = 432.9f * scale;
		float y0 = 28.5f * scale;
		float w = 8.766666f * scale;
		float h = 4.6f * scale;
		float dy = 37.6f * scale - (y0 + h);
		int countX = 3;
		int countY = 7;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * 3 by 4, 12 windows, with a row pitch of 53.15 - 45.55 = 7.6 times scale.
	 */
	private void addWindowGrid19() {
		float x0 = 472.95f * scale;
		float y0 = 45.55f * scale;
		float w = 8.316667f * scale;
		float h = 5.58f * scale;
		float dy = 53.15f * scale - (y0 + h);
		int countX = 3;
		int countY = 4;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w - 0;
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * Paired cells like grid 02: two pairs per row over 3 rows, 12 windows, with dx = 589.15 -
	 * (572.65 + 2 * 7.575) = 1.35 times scale.
	 */
	private void addWindowGrid20() {
		float x0 = 572.65f * scale;
		float y0 = 48.9f * scale;
		float w = 7.575f * scale;
		float h = 4.55f * scale;
		float dx = 589.15f * scale - (x0 + 2 * w);
		float dy = 58.4f * scale - (y0 + h);
		int countX = 4;
		int countY = 3;
		int windowWidthInCells = 2;
		for (int rowIndex = 0; rowIndex < countY; rowIndex++) {
			float x = x0;
			for (int columnIndex = 0; columnIndex < countX; columnIndex++) {
				windowSheet.currentRoomCount++;
				int color = BlFactory.randomiseDistantWindowColor();
				windowSheet.addWindow(color, x, y0, (float)Math.ceil(w), (float)Math.ceil(h));
				x += w;
				if (((columnIndex + 1) % windowWidthInCells) == 0) {
					x += dx;
				}
			}
			
			y0 += h + dy;
		}
	}

	/**
	 * Full sync: pushes the context moment and location info into lights, then refreshes the tint;
	 * runs on attach and when the whole context or the moment changes.
	 */
	private void update() {
		lights.setMoment(context.moment);
		lights.setLocationInfo(context.getLocation().getInfo());
	    updateLight();
	}


	/**
	 * Tint only. When body_mc exists, the distance transform goes to that child and snow_mc, if
	 * present, gets the snow variant. Otherwise the whole content container gets the distance
	 * transform.
	 */
	private void updateLight() {
		DisplayObjectContainer parent = getContentContainer();
		DisplayObject target = parent;
		DisplayObject body = parent.getChildByNameOrNull("body_mc");
		if (body != null) {
			DisplayObject snow = parent.getChildByNameOrNull("snow_mc");
			if (snow != null) {
				setDistanceColorTransform(snow, 1200, "snow");
			}
			
			target = body;
		}
		setDistanceColorTransform(target, 1200);
		// The lights get their own transform for distance 1200 under the "light" key, separate
		// from the ones applied to the scenery above.
		float[] landCt = ColorTransformSource.instance.get().getTransform();
		context.findColorTransform(landCt, 1200, "light");
		lights.updateAirColorTransform(landCt);
	}

	@Override
	protected void doAttach() {
		// 467 equals the number of windows the twenty grid methods add, for example 80 from grid
		// 17 and 38 from grid 02; changing a grid's counts changes that total.
		lights = new BuildingLights(467);
		windowSheet = lights.windowSheet;
		lights.name = "Ozerki";
		// Lights are added under the "body" child when present, otherwise directly under the
		// content container.
		DisplayObjectContainer parent = (DisplayObjectContainer)getContentContainer().getChildByNameOrNull("body");
		if (parent == null) {
			parent = getContentContainer();
		}
		parent.addChild(lights);
		// Must be read before any grid method runs, since every coordinate they compute is
		// multiplied by it.
		scale = getVectorScale();
		// The call order sets the order in which windows are appended to the sheet; complete()
		// runs once after the last grid, and update() only after that.
		addWindowGrid01();
		addWindowGrid12();
		addWindowGrid14();
		addWindowGrid15();
		addWindowGrid16();
		addWindowGrid17();
		addWindowGrid18();
		addWindowGrid19();
		addWindowGrid20();
		addWindowGrid02();
		addWindowGrid03();
		addWindowGrid04();
		addWindowGrid05();
		addWindowGrid06();
		addWindowGrid07();
		addWindowGrid08();
		addWindowGrid09();
		addWindowGrid10();
		addWindowGrid11();
		addWindowGrid13();
		windowSheet.complete();
		update();
	}
	
	@Override
	protected void doDetach() {
		// lights.parent is whichever container doAttach chose.
		lights.parent.removeChild(lights);
		lights.dispose();
		// After this, doPlay and the update methods must not run until the next attach, which
		// rebuilds every window from scratch.
		lights = null;
	}
	
	@Override
	protected void doLandscapeContextChange(LandscapeContextDelta delta) {
		// Moment and location are pushed only in update, so a moment change needs it; a light-only
		// change takes the tint-only path, and update already includes updateLight.
		if (delta.all || (delta.momentModelDelta != null && delta.momentModelDelta.moment)) {
			update();
		}
		else if (delta.light) {
			updateLight();
		}
	}

	@Override
	protected void doPlay(boolean playEnabled) {
		// Forwards the play state straight to lights, so it requires the part to be attached.
		lights.setPlay(playEnabled);
	}
}
