/*
 * A house part at distance 310. Its constructor adds chimney smoke, two garlands (style 2, and
 * style 4 with frameFraction 0.5) and a clock. doAddRooms builds the rooms and windows with the
 * house's RoomFactory and creates the front and back doors.
 */
package app.house;

import rs.lib.mp.display.FloatPoint;

import yo.lib.gl.stage.landscape.parts.HouseSmokePart;
import yo.lib.gl.stage.landscape.parts.garland.GarlandPart;
import yo.lib.gl.town.clock.ClockPart;
import yo.lib.gl.town.house.Door;
import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.RoomFactory;
import yo.lib.gl.town.house.SimpleHousePart;
import yo.lib.gl.town.house.window.SimpleWindow;

public class ClassicHousePart extends SimpleHousePart {
	/**
	 * frontDoor and backDoor stay null until doAddRooms runs.
	 */
	public Door frontDoor;
	public Door backDoor;

	public ClassicHousePart(String name) {
		super(name, 310);
		HouseSmokePart.add(this, 228, 6, getDistance());
		GarlandPart garland = new GarlandPart("garlandStatic");
		garland.setDistance(310);
		garland.setStyle(2);
		add(garland);
		garland = new GarlandPart("garland");
		garland.setDistance(310);
		garland.setStyle(4);
		garland.frameFraction = 0.5f;
		add(garland);
		add(new ClockPart("clock", 310));
	}

	@Override
	protected void doAddRooms() {
		RoomFactory f = myHouse.getRoomFactory();
		// Room w1 gets an extra SimpleWindow w2 added directly. w3 and w4 are created without
		// windows, and w7 gets two windows, w8 and w9.
		Room r = f.atticClassic("w1");
		r.addChild(new SimpleWindow(r, "w2"));
		f.atticClassic("w3");
		f.livingClassic("w4");
		r = f.livingClassic("w5");
		f.windowClassic(r, "w6");
		r = f.livingClassic("w7");
		f.windowClassic(r, "w8");
		f.windowClassic(r, "w9");
		r = f.livingClassic("w10");
		f.windowClassic(r, "w11");
		r = f.livingClassic("w12");
		f.windowClassic(r, "w13");
		r = f.livingClassic("w14");
		// Both doors belong to room w14 and share open and close sounds. Enter points are vector
		// (552, 1030) and (594, 1030) scaled by the vector scale, so scale 0.5 gives (276, 515)
		// and (297, 515). The front door has radius 8. The back door has radius 4 and a maximum
		// angle of 120.
		Door door = new Door(r, "door1");
		frontDoor = door;
		door.openSoundName = "door_open-02";
		door.closeSoundName = "door_close-01";
		door.enterScreenPoint = new FloatPoint(552 * getVectorScale(), 1030 * getVectorScale());
		door.enterRadius = 8;
		door.getController().setPivotAxis(2);
		r.addChild(door);
		Door door2 = new Door(r, "door2");
		backDoor = door2;
		door2.openSoundName = "door_open-02";
		door2.closeSoundName = "door_close-01";
		door2.enterScreenPoint = new FloatPoint(594 * getVectorScale(), 1030 * getVectorScale());
		door2.enterRadius = 4;
		door2.getController().setMaxAngle(120);
		door2.getController().setPivotAxis(2);
		r.addChild(door2);
		r = f.livingClassic("w15");
		f.windowClassic(r, "w16");
	}
}
