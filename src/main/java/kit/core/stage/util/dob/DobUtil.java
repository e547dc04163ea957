/*
 * Path lookup through nested display containers, one child name per step.
 */
package kit.core.stage.util.dob;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

public final class DobUtil {
    private DobUtil() {
    }

    /**
     * The object at the path of child names ("a/b"), or null.
     */
    public static DisplayObject getChildByPath(DisplayObjectContainer container, String path) {
        DisplayObject d = container;
        for (String name : path.split("/")) {
            // A missing child from the previous step is null and fails this check too, so the
            // lookup returns null instead of throwing.
            if (!(d instanceof DisplayObjectContainer)) {
                return null;
            }
            d = ((DisplayObjectContainer) d).getChildByNameOrNull(name);
        }
        // The last step may give null, or a leaf that is not a container.
        return d;
    }
}
