/*
 * Landscape part for a lantern whose body is tinted by a fixed color distance. Its optional light
 * child is shown and tinted in "light" mode only when it is dark for a human. It updates on attach
 * and whenever the landscape context reports a full or light change.
 */
package app.weather.landscape;

import rs.lib.mp.display.DisplayObject;

import kit.core.CloudTiming;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class LanternPart extends LandscapePart {
    /**
     * The value 100 is replaced by the constructor argument, so every constructed lantern uses the
     * distance passed in.
     */
    private float colorDistance = 100f;

    /**
     * The arguments come as distance then name, the reverse of BeaconPart's constructor.
     */
    public LanternPart(float distance, String mcName) {
        super(mcName);
        this.colorDistance = distance;
    }

    private void update() {
        boolean isDark = context.light.isDarkForHuman();
        DisplayObject lightMc = getContentContainer().getChildByNameOrNull("light_mc");
        DisplayObject bodyMc = getContentContainer().getChildByNameOrNull("body_mc");
        // A missing body logs a warning with the part name and returns early, so the light child
        // is left in its previous state.
        if(bodyMc == null) {
            CloudTiming.logWarning("Lantern body missing, path=" + name);
            return;
        }
        // The two-argument overload applies the default tint mode, unlike the "light" mode used
        // for the light child.
        setDistanceColorTransform(bodyMc, colorDistance);

        if (lightMc != null) {
            lightMc.setVisible(isDark);

            if (isDark) {
                setDistanceColorTransform(lightMc, colorDistance, "light");
            }
        }
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doDetach() {
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        // Other context changes, such as weather only, do not repaint the lantern.
        if (delta.all || delta.light) {
            update();
        }
    }
}
