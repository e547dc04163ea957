package rs.lib.mp.display.font;

/**
 * The font styles of one renderer, sized for the screen density.
 */
public class FontManager {
    private final FontStyle mediumFontStyle;
    private final FontStyle smallFontStyle;

    public FontManager(float dpiScale) {
        mediumFontStyle = new FontStyle(16 * dpiScale);
        smallFontStyle = new FontStyle(12 * dpiScale);
    }

    public FontStyle getMediumFontStyle() {
        return mediumFontStyle;
    }

    public FontStyle getSmallFontStyle() {
        return smallFontStyle;
    }
}
