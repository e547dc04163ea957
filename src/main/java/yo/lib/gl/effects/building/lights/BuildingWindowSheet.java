package yo.lib.gl.effects.building.lights;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

/**
 * The windows of a building group, each a rectangle of its colour. A window belongs to the room
 * numbered {@link #currentRoomCount} when it is added, so several windows may light together.
 * {@link #complete()} is called once all windows are added.
 */
public class BuildingWindowSheet extends DisplayObjectContainer {
    public int currentRoomCount;
    private final ArrayList<ImageObject> windows;
    private final ArrayList<Integer> windowRooms;
    private int roomCount;

    public BuildingWindowSheet(int capacity) {
        windows = new ArrayList<>(capacity);
        windowRooms = new ArrayList<>(capacity);
    }

    public void addWindow(int color, float x, float y, float w, float h) {
        ImageObject window = new ImageObject(null);
        window.setSize(w, h);
        window.setX(x);
        window.setY(y);
        window.setColor(color);
        windows.add(window);
        windowRooms.add(currentRoomCount);
        addChild(window);
    }

    public void complete() {
        roomCount = 0;
        for (int room : windowRooms) {
            roomCount = Math.max(roomCount, room + 1);
        }
    }

    public int getRoomCount() {
        return roomCount;
    }

    public void setRoomLit(int room, boolean lit) {
        for (int i = 0; i < windows.size(); i++) {
            if (windowRooms.get(i) == room) {
                windows.get(i).setVisible(lit);
            }
        }
    }
}
