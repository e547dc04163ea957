package lib.core.gl.ui.style;

/**
 * How a UI container is laid out and coloured.
 */
public class Style {
}
