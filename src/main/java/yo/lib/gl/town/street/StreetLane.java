package yo.lib.gl.town.street;

/**
 * A lane of a car street: its distance z (vector units) and the direction its cars drive (1 left,
 * 2 right).
 */
public class StreetLane {
    public Street street;
    public final float z;
    public final int direction;

    public StreetLane(float z, int direction) {
        this.z = z;
        this.direction = direction;
    }
}
