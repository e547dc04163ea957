package yo.lib.gl.stage.sky.clouds;

/**
 * Cumulus look of one cloudiness: the gap in pixels kept free above the horizon, and the density
 * (the clouds' summed width over the field width).
 */
public class CumulusCloudTemplate {
    public final float horizonGap;
    public final float density;

    public CumulusCloudTemplate(int horizonGap, float density) {
        this.horizonGap = horizonGap;
        this.density = density;
    }
}
