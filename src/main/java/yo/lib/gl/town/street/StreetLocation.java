package yo.lib.gl.town.street;

/**
 * A place on a street in world pixels (x, distance z) and the direction to go from there.
 */
public class StreetLocation {
    public final Street street;
    public final float x;
    public final float z;
    public final int direction;

    public StreetLocation(Street street, float x, float z, int direction) {
        this.street = street;
        this.x = x;
        this.z = z;
        this.direction = direction;
    }
}
