package seaside.landscape.parts;

/**
 * Where cutters of one kind sail: between the distances minZ and maxZ, and across the vector x
 * range minX to maxX.
 */
public class CutterSpec {
    public final float minZ;
    public final float maxZ;
    public final float minX;
    public final float maxX;

    public CutterSpec(float minZ, float maxZ, float minX, float maxX) {
        this.minZ = minZ;
        this.maxZ = maxZ;
        this.minX = minX;
        this.maxX = maxX;
    }
}
