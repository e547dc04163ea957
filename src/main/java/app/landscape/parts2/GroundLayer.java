package app.landscape.parts2;

import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * The material that the ground lies under: "snow" in winter, otherwise "ground".
 */
public final class GroundLayer {
    private GroundLayer() {
    }

    public static String select(LandscapeContext context) {
        return "winter".equals(context.getDay().getSeasonId()) ? "snow" : "ground";
    }
}
