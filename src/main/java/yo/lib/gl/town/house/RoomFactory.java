/*
 * Builds attic or living rooms for one house, each registered with the house and given a first
 * window named like the room.
 */
package yo.lib.gl.town.house;

import yo.lib.gl.town.house.window.SimpleWindow;

/**
 * Makes the rooms of a house, each with its first window (of the room's name).
 */
public class RoomFactory {
    private final House house;

    RoomFactory(House house) {
        this.house = house;
    }

    public Room atticClassic(String windowName) {
        return create(windowName, true);
    }

    public Room livingClassic(String windowName) {
        return create(windowName, false);
    }

    /**
     * Adding the window to its room tints it at once, so it shows correctly before the house's
     * next update.
     */
    public SimpleWindow windowClassic(Room room, String name) {
        SimpleWindow window = new SimpleWindow(room, name);
        room.addChild(window);
        return window;
    }

    private Room create(String windowName, boolean attic) {
        // The Room constructor adds itself to the house's room list.
        Room room = new Room(house, windowName, attic);
        windowClassic(room, windowName);
        return room;
    }
}
