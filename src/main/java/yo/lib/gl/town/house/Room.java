package yo.lib.gl.town.house;

import java.util.ArrayList;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * A room of a house: its windows and doors (children of the house content by name) and its light.
 * The room is named by its first window.
 */
public class Room {
    public final House house;
    public final String name;
    public final Light light = new Light();
    final boolean attic;
    private final float wakeHour;
    private final float bedHour;
    private final ArrayList<RoomChild> children = new ArrayList<>();

    Room(House house, String name, boolean attic) {
        this.house = house;
        this.name = name;
        this.attic = attic;
        wakeHour = attic ? Float.NaN : 6 + (float) Math.random() * 1.5f;
        bedHour = attic ? 20 + (float) Math.random() * 3.5f : 22 + (float) Math.random() * 3;
        house.rooms.add(this);
    }

    public void addChild(RoomChild child) {
        children.add(child);
        child.updateLight();
    }

    boolean isAwake(float hour) {
        if (hour < 12) {
            return hour + 24 < bedHour || hour >= wakeHour;
        }
        return hour < bedHour;
    }

    void updateLight() {
        for (RoomChild child : children) {
            child.updateLight();
        }
    }

    /**
     * The light of a room: on or off, each switch told by onSwitch.
     */
    public static class Light {
        public boolean on;
        public final Signal<Event> onSwitch = new Signal<>();

        void setOn(boolean on) {
            if (this.on == on) {
                return;
            }
            this.on = on;
            onSwitch.dispatch(null);
        }
    }
}
