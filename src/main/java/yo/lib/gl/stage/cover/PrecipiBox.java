/*
 * Holds a rain layer and a snow layer, both built from the same landscape context, as children of
 * one playable display object. Layout stretches both layers to this box's own size, and the
 * getters let callers configure each layer.
 */
package yo.lib.gl.stage.cover;

import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.gl.stage.cover.rain.RainBox;
import yo.lib.gl.stage.cover.snow.SnowBox;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

public final class PrecipiBox extends PlayableObject {
    private final RainBox rainBox;
    private final SnowBox snowBox;

    public PrecipiBox(LandscapeContext landscapeContext) {
        super();
        this.rainBox = new RainBox(landscapeContext);
        this.snowBox = new SnowBox(landscapeContext);
        addChild(this.rainBox);
        addChild(this.snowBox);
    }

    @Override
    protected void doLayout() {
        this.snowBox.setSize(getWidth(), getHeight());
        this.rainBox.setSize(getWidth(), getHeight());
    }

    public final RainBox getRainBox() {
        return this.rainBox;
    }

    public final SnowBox getSnowBox() {
        return this.snowBox;
    }
}
