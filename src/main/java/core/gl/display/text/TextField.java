package core.gl.display.text;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.font.FontStyle;

/**
 * One line of text in a font style. Its size is measured from the text: each character is
 * 0.55 of the font size wide, the line as high as the style's line height.
 */
public class TextField extends DisplayObject {
    public final FontStyle fontStyle;
    private String text = "";

    public TextField(FontStyle fontStyle) {
        this.fontStyle = fontStyle;
        setText("");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        width = this.text.length() * fontStyle.size * 0.55f;
        height = fontStyle.getLineHeight();
    }
}
