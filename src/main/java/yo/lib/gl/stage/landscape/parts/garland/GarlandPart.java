/*
 * Builds the Garland effect on the part's display object when it attaches, and disposes it on
 * detach. The garland gets style, frameFraction, the new-year monitor and the play state at
 * attach, then receives play changes and light changes while it exists. The ct array is reused for
 * every light update.
 */
package yo.lib.gl.stage.landscape.parts.garland;

import rs.lib.mp.color.ColorTransformUtils;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.effects.garland.Garland;
import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The new-year lamp garland of the content container of its name (its children are the lamps),
 * shown while the new-year monitor shows garlands, lit as "light" at its distance.
 */
public class GarlandPart extends LandscapePart {
    /**
     * Copied into the garland only at attach, like style, so changes made later take effect at the
     * next attach.
     */
    public float frameFraction = 1;
    private int style = 1;
    private Garland garland;
    private final float[] ct = ColorTransformUtils.create();

    public GarlandPart(String name) {
        super(name);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    protected void doAttach() {
        // With no container there is no garland, and the hooks below do nothing because garland
        // stays null.
        if (!(dob instanceof DisplayObjectContainer)) return;
        garland = new Garland((DisplayObjectContainer) dob, context.ticker30);
        garland.setStyle(style);
        garland.frameFraction = frameFraction;
        garland.setNewYearMonitor(context.newYearMonitor);
        garland.setPlay(isPlay());
        updateLight();
    }

    @Override
    protected void doDetach() {
        if (garland == null) return;
        garland.dispose();
        garland = null;
    }

    @Override
    protected void doPlay(boolean isPlay) {
        if (garland != null) garland.setPlay(isPlay);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (garland != null && (delta.all || delta.light)) updateLight();
    }

    private void updateLight() {
        // The lamps are tinted as "light" at the part's distance, and the dark flag is passed
        // along with the tint.
        context.findColorTransform(ct, getDistance(), "light");
        garland.updateLight(ct, context.light.isDarkForHuman());
    }
}
