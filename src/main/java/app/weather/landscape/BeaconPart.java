/*
 * Static landscape object that updates its look for the current light. The optional grass and
 * beacon body are tinted by their distance in "ground" mode. The beacon's light child is shown
 * only when it is dark for a human and is then tinted in "light" mode.
 */
package app.weather.landscape;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class BeaconPart extends StaticObjectPart {

    public BeaconPart(String mcName, float distance) {
        super(mcName, distance);
    }

    @Override
    protected void doUpdate() {
        boolean isDark = context.light.isDarkForHuman();
        DisplayObjectContainer contentContainer = getContentContainer();
        // Both children are looked up by name and may be absent; a missing grass or beacon
        // container is skipped without error.
        ImageObject grass = (ImageObject) contentContainer.getChildByNameOrNull("grass_mc");
        DisplayObjectContainer beaconMc;
        if (grass != null) {
            setDistanceColorTransform(grass, getDistance(), "ground");
        }

        beaconMc = (DisplayObjectContainer) contentContainer.getChildByNameOrNull("beacon_mc");
        if (beaconMc != null) {
            setDistanceColorTransform(beaconMc.getChildByNameOrNull("body_mc"), this.getDistance(), "ground");

            // The light stays in the tree at all times; only its visibility changes, so in
            // daylight it is hidden rather than removed.
            DisplayObject light = (ImageObject) beaconMc.getChildByNameOrNull("light_mc");
            if (light != null) {
                light.setVisible(isDark);
            }

            if (isDark) {
                setDistanceColorTransform(light, this.getDistance(), "light");
            }
        }
    }
}
