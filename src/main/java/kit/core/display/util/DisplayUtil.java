package kit.core.display.util;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

public final class DisplayUtil {
    public static final DisplayUtil instance = new DisplayUtil();

    private DisplayUtil() {
    }

    /**
     * Adds the child, visible or not.
     */
    public static void addChild(DisplayObjectContainer parent, DisplayObject child, boolean visible) {
        child.setVisible(visible);
        parent.addChild(child);
    }

    /**
     * Makes the child a child of parent when add is true, otherwise takes it out (a null child is
     * allowed then).
     */
    public static void toggleChild(DisplayObjectContainer parent, DisplayObject child, boolean add) {
        if (add) {
            if (child.parent != parent) {
                parent.addChild(child);
            }
        } else if (child != null && child.parent == parent) {
            parent.removeChild(child);
        }
    }

    /**
     * The first object with the name in the container's subtree (breadth first), or null.
     */
    public DisplayObject findChild(DisplayObjectContainer container, String name) {
        DisplayObject child = container.getChildByNameOrNull(name);
        if (child != null) {
            return child;
        }
        for (DisplayObject c : container.getChildren()) {
            if (c instanceof DisplayObjectContainer) {
                DisplayObject found = findChild((DisplayObjectContainer) c, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
