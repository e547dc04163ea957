/*
 * Tints a shadow layer for its distance and sets its opacity from the ambient light's lightness.
 * It updates on attach and whenever an "all" or "light" context delta arrives.
 */
package yo.lib.gl.stage.landscape.parts;

import rs.lib.mp.color.ColorUtils;
import core.lib.color.Hsl;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.math.MathUtils;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContext;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class ShadowPart extends LandscapePart {
    private Hsl myTempHsl = new Hsl();

    public ShadowPart(String name, float distance) {
        super(name);
        setDistance(distance);
    }

    private void update () {
        LandscapeContext c = context;
        // The transform is filled in for this part's distance and must then be applied before it
        // takes effect.
        c.findColorTransform(dob.requestColorTransform(),getDistance());
        dob.applyColorTransform();

        ColorUtils.rgbToHsl(c.light.getAmbientLightColor(), myTempHsl);

        float l = myTempHsl.getLightness();
        // Lightness 0.7 maps to 1 and lightness 0.4 maps to 0, so brighter ambient light gives a
        // more visible shadow. The result is then scaled by 0.72, so full mapping gives alpha
        // 0.72.
        float a = MathUtils.map(l, 0.7f, 0.4f, 1f, 0.0f);
        a = a*0.72f;
        dob.setAlpha(a);
    }

    @Override
    protected void doAttach() {
        update();
        ((DisplayObjectContainer)dob).setInteractive(false);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            update();
        }
    }

    @Override
    protected void doDetach() {

    }
}
