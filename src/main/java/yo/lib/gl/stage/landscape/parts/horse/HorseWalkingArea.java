package yo.lib.gl.stage.landscape.parts.horse;

/**
 * Where animals walk, in vector units: x from leftBorder to rightBorder at y, entered and left
 * on the sides whose entrance is open; locationTransform (a, b, c, d, tx, ty) maps it when set.
 */
public class HorseWalkingArea {
    public boolean leftEntrance = true;
    public boolean rightEntrance = true;
    public float leftBorder;
    public float rightBorder;
    public float y;
    public float[] locationTransform;
}
