package app.bridge;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.FlowerForegroundPart;

/**
 * The near scene of the pond: the foreground flowers (season content in the landscape's
 * "flowers" folder), which bend with their gusty wind.
 */
public class BridgeScenePart extends LandscapePart {
    private final FlowerForegroundPart flowers = new FlowerForegroundPart("flowers");

    public BridgeScenePart() {
        add(flowers);
    }

    @Override
    protected void doInit() {
        flowers.assetsDir = landscape.assetsDir + "/flowers";
    }
}
