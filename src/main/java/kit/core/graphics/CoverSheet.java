package kit.core.graphics;

import rs.lib.mp.display.DisplayObject;

/**
 * Shows a strip of another display object: its rows from sourceY down, stretched over this
 * sheet's size (it covers a gap with what the source shows at its edge).
 */
public class CoverSheet extends DisplayObject {
    private DisplayObject source;
    private float sourceY;

    public void setSource(DisplayObject source) {
        this.source = source;
    }

    public void setSourceY(float sourceY) {
        this.sourceY = sourceY;
    }
}
