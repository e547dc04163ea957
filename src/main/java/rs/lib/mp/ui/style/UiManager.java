package rs.lib.mp.ui.style;

import android.content.res.Resources;

import java.util.HashMap;

import rs.lib.mp.display.font.FontManager;

/**
 * UI metrics and the current UI scheme of a stage: density scale, fonts, and named values
 * ("color": 24-bit text colour, "alpha": text alpha) that a scheme controller sets.
 */
public class UiManager {
    /**
     * Pixels per density-independent pixel.
     */
    public final float dpiScale = Resources.getSystem().getDisplayMetrics().density;
    public final float scale = dpiScale;
    private final FontManager fontManager = new FontManager(dpiScale);
    private final HashMap<String, Object> values = new HashMap<>();

    public UiManager() {
        values.put("color", 0xffffff);
        values.put("alpha", 1f);
    }

    public FontManager getFontManager() {
        return fontManager;
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        return ((Number) values.get(key)).intValue();
    }

    public float getFloat(String key) {
        return ((Number) values.get(key)).floatValue();
    }
}
