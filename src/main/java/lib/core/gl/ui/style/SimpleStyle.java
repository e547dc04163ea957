package lib.core.gl.ui.style;

/**
 * A style without padding.
 */
public class SimpleStyle extends Style {
}
