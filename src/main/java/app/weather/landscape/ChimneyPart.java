package app.weather.landscape;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.HouseSmokePart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The boiler-house chimney "chimney_mc": its body and the smoke from its top (HouseSmokePart:
 * by temperature and wind).
 */
public class ChimneyPart extends LandscapePart {
    private static final float DISTANCE = 200;

    public ChimneyPart() {
        super("chimney_mc");
        add(new StaticObjectPart("body_mc", DISTANCE));
        HouseSmokePart.add(this, 6, 0, DISTANCE);
    }
}
