package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.FloatRect;

/**
 * What a landscape view shows: its manifest (of the landscape's manifest), the landscape's info
 * and the water of the view, when its manifest has one.
 */
public class LandscapeViewInfo {
    public String id;
    public final LandscapeInfo landscapeInfo;
    public final LandscapeViewManifest manifest;
    public final Water water;

    public LandscapeViewInfo(LandscapeInfo landscapeInfo, LandscapeViewManifest manifest) {
        this.landscapeInfo = landscapeInfo;
        this.manifest = manifest;
        WaterManifest waterManifest = manifest.getWater();
        water = waterManifest == null ? null : new Water(waterManifest);
    }

    public LandscapeViewManifest getManifest() {
        return manifest;
    }

    public static class Water {
        public final WaterManifest manifest;
        /**
         * The bounds of the water mask, found once from the mask pixels.
         */
        public FloatRect maskRect;

        public Water(WaterManifest manifest) {
            this.manifest = manifest;
        }
    }
}
