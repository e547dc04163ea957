package seaside.landscape.parts;

import engine.core.Projector;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.stage.landscape.LandscapePart;

/**
 * The harbour: cutters crossing the bay (its CutterSpawner), the lighthouse (BeaconPart) and the
 * masts at the pier (MastsPart). Cutters of kind k sail in the container cutters&lt;k&gt;_mc of the
 * landscape content, between the distances of cutterSpecs[k]; the projector stands them on the
 * sea, whose rows SEA_FAR_Y and SEA_NEAR_Y (vector units) lie at the farthest and nearest cutter
 * distance.
 */
public class CutterGroup extends LandscapePart {
    /**
     * The distances of the pier (masts, the light of the lighthouse), the middle and the
     * lighthouse's body.
     */
    public static float[] distances = {300, 600, 1000};
    public static CutterSpec[] cutterSpecs = {
            new CutterSpec(300, 450, 0, 1280),
            new CutterSpec(600, 800, 0, 1280),
            new CutterSpec(1000, 1300, 0, 1280)
    };
    /**
     * The cutters' height over the water (vector units).
     */
    public static float cutterY = 0;
    private static final float SEA_FAR_Y = 830;
    private static final float SEA_NEAR_Y = 900;
    private static final float FOCAL_LENGTH = 86;
    private final DisplayObjectContainer[] cutterLayers = new DisplayObjectContainer[cutterSpecs.length];
    private final Projector projector = new Projector();

    public CutterGroup() {
        add(new CutterSpawner());
        add(new BeaconPart());
        add(new MastsPart());
    }

    public DisplayObjectContainer[] getCutterLayers() {
        return cutterLayers;
    }

    public Projector getProjector() {
        return projector;
    }

    @Override
    protected void doAttach() {
        float vs = getVectorScale();
        for (int i = 0; i < cutterLayers.length; i++) {
            cutterLayers[i] = (DisplayObjectContainer) getContentContainer().getChildByNameOrNull("cutters" + i + "_mc");
        }
        projector.setFrustum(SEA_FAR_Y * vs, cutterSpecs[cutterSpecs.length - 1].maxZ, SEA_NEAR_Y * vs, cutterSpecs[0].minZ);
        projector.setFocalLength(FOCAL_LENGTH * vs);
    }
}
