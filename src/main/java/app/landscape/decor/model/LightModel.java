package app.landscape.decor.model;

import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.SimpleHousePart;

/**
 * The lamp that a LightPart follows: the light of a room of a house part (the room named by its
 * first window). The house makes its rooms on attach, so the owner is there once the house part
 * is attached.
 */
public class LightModel {
    private final SimpleHousePart house;
    private final String roomName;

    public LightModel(SimpleHousePart house, String roomName) {
        this.house = house;
        this.roomName = roomName;
    }

    public Room getLightOwner() {
        return house.getHouse().getRoom(roomName);
    }
}
