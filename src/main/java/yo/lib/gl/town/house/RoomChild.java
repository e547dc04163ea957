package yo.lib.gl.town.house;

import rs.lib.mp.display.DisplayObject;

/**
 * A window or door of a room: the child of the house content of its name (none: nothing shown).
 */
public abstract class RoomChild {
    public final Room room;
    public final String name;
    protected final DisplayObject dob;

    protected RoomChild(Room room, String name) {
        this.room = room;
        this.name = name;
        dob = room.house.findDob(name);
    }

    protected void updateLight() {
        if (dob != null) {
            SimpleHousePart part = room.house.part;
            part.setDistanceColorTransform(dob, part.getDistance());
        }
    }
}
