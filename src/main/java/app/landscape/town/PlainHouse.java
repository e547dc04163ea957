/*
 * A house part that keeps the SimpleHousePart setup and adds no rooms.
 */
package app.landscape.town;

import yo.lib.gl.town.house.SimpleHousePart;

public final class PlainHouse extends SimpleHousePart {
    public PlainHouse(String partId, float distance) {
        super(partId, distance);
    }

    @Override
    protected void doAddRooms() {
    }
}
