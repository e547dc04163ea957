package yo.lib.gl.town.house;

import rs.lib.mp.display.FloatPoint;

/**
 * A door of a room: its leaf (and, for a double door, the left leaf) with their hinge controllers,
 * its open and close sounds, and the screen point (and radius) where people go in.
 */
public class Door extends RoomChild {
    public String openSoundName;
    public String closeSoundName;
    public FloatPoint enterScreenPoint;
    public float enterRadius;
    private final DoorController controller = new DoorController();
    private final DoorController leftController = new DoorController();

    public Door(Room room, String name) {
        super(room, name);
    }

    public void setEnterScreenPoint(FloatPoint point) {
        enterScreenPoint = point;
    }

    public DoorController getController() {
        return controller;
    }

    public DoorController getLeftController() {
        return leftController;
    }

    /**
     * The hinge of a door leaf: its pivot side (1 left, 2 right) and how far it opens (degrees).
     */
    public static class DoorController {
        public int pivotAxis = 1;
        public float maxAngle = 90;

        public void setPivotAxis(int pivotAxis) {
            this.pivotAxis = pivotAxis;
        }

        public void setMaxAngle(float maxAngle) {
            this.maxAngle = maxAngle;
        }
    }
}
