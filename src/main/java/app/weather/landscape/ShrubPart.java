package app.weather.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The shrubs "shrub_mc", snow-covered in winter.
 */
public class ShrubPart extends StaticObjectPart {
    public ShrubPart() {
        super("shrub_mc", 200);
        snowInWinter = true;
    }
}
