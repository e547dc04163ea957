package lib.core.gl.ui;

import lib.core.gl.ui.style.Style;
import rs.lib.mp.gl.display.PlayableObject;

/**
 * A playable container laid out by its style.
 */
public class UiContainer extends PlayableObject {
    public final Style style;

    public UiContainer(Style style) {
        this.style = style;
    }
}
