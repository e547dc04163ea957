/*
 * Builds the bridge from child parts at one shared distance of 250: the body, snow-covered in
 * winter, and two lanterns named for their containers.
 */
package app.weather.landscape;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

/**
 * The bridge "bridge_mc": its body and its lanterns lantern1_mc and lantern2_mc.
 */
public class BridgePart extends LandscapePart {
    private static final float DISTANCE = 250;

    public BridgePart() {
        super("bridge_mc");
        StaticObjectPart body = new StaticObjectPart("body_mc", DISTANCE);
        body.snowInWinter = true;
        add(body);
        add(new LanternPart(DISTANCE, "lantern1_mc"));
        add(new LanternPart(DISTANCE, "lantern2_mc"));
    }
}
