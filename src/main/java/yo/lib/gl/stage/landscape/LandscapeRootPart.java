package yo.lib.gl.stage.landscape;

import rs.lib.mp.display.DisplayObjectContainer;

/**
 * The root of a landscape's part tree; its content container is the landscape itself, so the
 * views' display objects go into the landscape.
 */
public class LandscapeRootPart extends LandscapePart {
    public LandscapeRootPart(Landscape landscape) {
        super("root");
        this.landscape = landscape;
    }

    @Override
    public DisplayObjectContainer getContentContainer() {
        return landscape;
    }

    @Override
    public void add(LandscapePart part) {
        context = landscape.context;
        super.add(part);
    }
}
