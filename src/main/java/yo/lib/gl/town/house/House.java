package yo.lib.gl.town.house;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

/**
 * The rooms of a house part. A room is lit while it is dark for people and its people are up:
 * living rooms from their waking hour (6:00..7:30) until daylight and from dusk until their bedtime
 * (22:00..1:00), attic rooms from dusk until 20:00..23:30; each room draws its hours once.
 * Lit windows take the lamp colour; the rest, and the house's "body", the part's distance tint.
 */
public class House {
    public final SimpleHousePart part;
    private final RoomFactory roomFactory = new RoomFactory(this);
    final ArrayList<Room> rooms = new ArrayList<>();

    House(SimpleHousePart part) {
        this.part = part;
    }

    public RoomFactory getRoomFactory() {
        return roomFactory;
    }

    /**
     * The room named by its first window, or null.
     */
    public Room getRoom(String name) {
        for (Room room : rooms) {
            if (room.name.equals(name)) {
                return room;
            }
        }
        return null;
    }

    DisplayObject findDob(String name) {
        DisplayObjectContainer c = part.getContentContainer();
        return c == null ? null : c.getChildByNameOrNull(name);
    }

    void update() {
        boolean dark = part.context.light.isDarkForHuman();
        float hour = part.context.moment.getLocalRealHour();
        DisplayObject body = findDob("body");
        if (body != null) {
            part.setDistanceColorTransform(body, part.getDistance());
        }
        for (Room room : rooms) {
            room.light.setOn(dark && room.isAwake(hour));
            room.updateLight();
        }
    }
}
