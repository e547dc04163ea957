package yo.lib.gl.stage.landscape.parts.horse;

import yo.lib.gl.animals.horse.Horse;

/**
 * A strip where horses walk (vector units): from leftBorder to rightBorder on the ground line y,
 * entered and left on the sides that have an entrance. locationTransform, when set, gives the
 * ground line by x instead.
 */
public class HorseWalkingArea {
    public boolean leftEntrance;
    public boolean rightEntrance;
    public float leftBorder;
    public float rightBorder;
    public float y;
    public Horse.LocationTransform locationTransform;
}
