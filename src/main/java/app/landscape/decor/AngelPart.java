/*
 * Loads the "Angel" symbol from the "landscape/town/angel" sprite tree as this part's content. It
 * tints that content with the context's "light" colour transform for distance 225. The tint is
 * applied when the part attaches and again whenever the landscape context reports a full or light
 * change.
 */
package app.landscape.decor;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.SpriteTree;

import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;
import yo.lib.gl.stage.landscape.parts.SpriteTreePart;

public class AngelPart extends SpriteTreePart {
    public AngelPart(String name) {
        super("landscape/town/angel", name, null);
    }

    /**
     * The context fills the object's own colour-transform array in place, so the request must come
     * before the apply.
     */
    private void updateLight() {
        float[] ct = this.dob.requestColorTransform();
        this.context.findColorTransform(ct, 225.0f, "light");
        this.dob.applyColorTransform();
    }

    @Override
    protected void doAfterAddContent() {
    }

    @Override
    protected void doBeforeRemoveContent() {
    }

    @Override
    protected boolean doNeedContent() {
        return true;
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        updateLight();
    }

    @Override
    protected DisplayObjectContainer doCreateContent(SpriteTree sprite) {
        // The cast assumes the "Angel" symbol is a container.
        return (DisplayObjectContainer) sprite.getSymbol("Angel");
    }

    @Override
    protected void doDetach() {
        super.doDetach();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        // Light-only and full context changes both lead to a retint.
        if (delta.all || delta.light) {
            updateLight();
        }
    }
}
