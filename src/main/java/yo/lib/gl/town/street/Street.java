package yo.lib.gl.town.street;

/**
 * A street across the picture, in vector units of its street life's container: people walk it
 * at distance z between its ends minX (anchor 1) and maxX (anchor 2), which lie where they come
 * into sight and go out of it.
 */
public class Street {
    public final float minX;
    public final float maxX;
    public final float z;

    public Street(float minX, float maxX, float z) {
        this.minX = minX;
        this.maxX = maxX;
        this.z = z;
    }

    /**
     * The x of an end: anchor 1 is minX, anchor 2 maxX.
     */
    public float getAnchorX(int anchor) {
        return anchor == 2 ? maxX : minX;
    }
}
