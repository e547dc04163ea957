package app.weather.landscape;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The stones "stone_mc", snow-covered in winter.
 */
public class StonePart extends StaticObjectPart {
    public StonePart() {
        super("stone_mc", 250);
        snowInWinter = true;
    }
}
