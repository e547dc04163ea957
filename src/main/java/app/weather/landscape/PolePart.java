/*
 * Static object part for a pole. Its body is tinted by the part's distance, and an optional light
 * child is shown and tinted in "light" mode only when it is dark for a human.
 */
package app.weather.landscape;

import rs.lib.mp.display.DisplayObject;

import kit.core.CloudTiming;

import yo.lib.gl.stage.landscape.parts.StaticObjectPart;

public class PolePart extends StaticObjectPart {

    public PolePart(float distance, String mcName) {
        super(mcName, distance);
    }

    @Override
    protected void doUpdate() {
        boolean isDark = context.light.isDarkForHuman();
        DisplayObject lightMc = getContentContainer().getChildByNameOrNull("light_mc");
        DisplayObject bodyMc = getContentContainer().getChildByNameOrNull("body_mc");
        // A missing body logs a warning with the part path and returns early, so the light's
        // visibility and tint are not updated.
        if(bodyMc == null) {
            CloudTiming.logWarning("Pole body missing, path=" + path);
            return;
        }
        // The default tint mode is used for the body, and the "light" mode is kept for the lamp.
        setDistanceColorTransform(bodyMc, getDistance());

        if (lightMc != null) {
            lightMc.setVisible(isDark);

            if (isDark) {
                setDistanceColorTransform(lightMc, getDistance(), "light");
            }
        }

    }
}
