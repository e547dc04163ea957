/*
 * Builds a town house whose constructor adds a clock, a flowers object, a name board and three
 * boards. The boards use the "light" material. When rooms are added, it creates four classic
 * living rooms, w1 to w4, from the house's RoomFactory. Doors are attached to w1, w3 and w4, while
 * w2 gets none. Each door has sounds, a screen entry point scaled by the vector scale, an entry
 * radius and door-controller limits.
 */
package app.landscape.town;

import rs.lib.mp.display.FloatPoint;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;
import yo.lib.gl.town.clock.ClockPart;
import yo.lib.gl.town.house.Door;
import yo.lib.gl.town.house.House;
import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.RoomFactory;
import yo.lib.gl.town.house.SimpleHousePart;

public final class DoorHouse extends SimpleHousePart {
    public DoorHouse(String partId, float distance) {
        super(partId, distance);
        add(new ClockPart("clock", 170.0f));
        add(new StaticObjectPart("flowers_center", 170.0f));
        add(new NameBoardPart("name_board", 170.0f));
        // Each board's material is set before the board is added.
        StaticObjectPart b1 = new StaticObjectPart("board1", 170.0f);
        b1.setMaterial("light");
        add(b1);
        StaticObjectPart b2 = new StaticObjectPart("board2", 170.0f);
        b2.setMaterial("light");
        add(b2);
        StaticObjectPart b3 = new StaticObjectPart("board3", 170.0f);
        b3.setMaterial("light");
        add(b3);
    }

    /**
     * The door getters return null until doAddRooms has run. Note that door2 belongs to room w4
     * and door3 to room w3.
     */
    public final Door getDoor1() {
        return this.door1;
    }

    public final Door getDoor2() {
        return this.door2;
    }

    public final Door getDoor3() {
        return this.door3;
    }

    public Door door1;

    public Door door2;

    public Door door3;

    @Override
    protected void doAddRooms() {
        House myHouse = this.myHouse;
        RoomFactory roomFactory = myHouse.getRoomFactory();
        Room room1 = roomFactory.livingClassic("w1");
        Door door1New = new Door(room1, "door1");
        this.door1 = door1New;
        door1New.openSoundName = "door_open-01";
        this.door1.closeSoundName = "door_close-01";
        float vs = getVectorScale();
        // Entry points are vector coordinates multiplied by the vector scale. All three share y =
        // 1156, with x = 453 for door1, 660 for door2 and 753 for door3.
        this.door1.setEnterScreenPoint(new FloatPoint(453.0f * vs, 1156.0f * vs));
        this.door1.enterRadius = 8;
        this.door1.getController().setMaxAngle(120.0f);
        // Door1 pivots on axis 1, while door2 and door3 use axis 2.
        this.door1.getController().setPivotAxis(1);
        room1.addChild(this.door1);
        // Room w2 has no door
        roomFactory.livingClassic("w2");
        Room room3 = roomFactory.livingClassic("w3");
        this.door3 = new Door(room3, "door3");
        this.door3.openSoundName = "door_open-01";
        this.door3.closeSoundName = "door_close-01";
        vs = getVectorScale();
        this.door3.setEnterScreenPoint(new FloatPoint(753.0f * vs, 1156.0f * vs));
        this.door3.enterRadius = 8;
        this.door3.getController().setMaxAngle(120.0f);
        this.door3.getController().setPivotAxis(2);
        room3.addChild(this.door3);
        Room room4 = roomFactory.livingClassic("w4");
        // Door2 uses the "-02" sounds and a larger entry radius of 20. It sets a 100 max angle on
        // both its left controller and its main controller.
        this.door2 = new Door(room4, "door2");
        this.door2.openSoundName = "door_open-02";
        this.door2.closeSoundName = "door_close-02";
        vs = getVectorScale();
        this.door2.setEnterScreenPoint(new FloatPoint(660.0f * vs, 1156.0f * vs));
        this.door2.enterRadius = 20;
        this.door2.getLeftController().setMaxAngle(100.0f);
        this.door2.getController().setMaxAngle(100.0f);
        this.door2.getController().setPivotAxis(2);
        room4.addChild(this.door2);
    }

}
