package kit.core.color;

import rs.lib.mp.display.DisplayObject;

public final class ColorSheetUtils {
    private ColorSheetUtils() {
    }

    /**
     * Gives the object the colour transform (a copy).
     */
    public static void applyColorTransform(DisplayObject dob, float[] ct) {
        dob.setColorTransform(ct);
    }
}
