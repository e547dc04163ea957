package app.weather.landscape;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The airfield fence "fence_mc": its body and its lamp poles pole1_mc and pole2_mc.
 */
public class FencePart extends LandscapePart {
    private static final float DISTANCE = 200;

    public FencePart() {
        super("fence_mc");
        StaticObjectPart body = new StaticObjectPart("body_mc", DISTANCE);
        body.snowInWinter = true;
        add(body);
        add(new PolePart(DISTANCE, "pole1_mc"));
        add(new PolePart(DISTANCE, "pole2_mc"));
    }
}
