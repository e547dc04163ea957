package kit.core.display.ui;

import rs.lib.mp.display.DisplayObjectContainer;

/**
 * A plain container of UI elements.
 */
public class Container extends DisplayObjectContainer {
}
