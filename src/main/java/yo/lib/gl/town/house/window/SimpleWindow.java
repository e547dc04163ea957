package yo.lib.gl.town.house.window;

import rs.lib.mp.color.ColorTransformUtils;
import yo.lib.gl.town.house.Room;
import yo.lib.gl.town.house.RoomChild;
import yo.lib.gl.town.house.SimpleHousePart;

/**
 * A window of a room: the lamp colour in the "light" tint while the room's light is on, else the
 * house's distance tint.
 */
public class SimpleWindow extends RoomChild {
    public SimpleWindow(Room room, String name) {
        super(room, name);
    }

    @Override
    protected void updateLight() {
        if (dob == null || !room.light.on) {
            super.updateLight();
            return;
        }
        SimpleHousePart part = room.house.part;
        float[] light = ColorTransformUtils.create();
        part.context.findColorTransform(light, part.getDistance(), "light");
        float[] ct = dob.requestColorTransform();
        ColorTransformUtils.setColor(ct, 0xffef7d);
        ColorTransformUtils.concat(ct, light, ct);
        dob.applyColorTransform();
    }
}
