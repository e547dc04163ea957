package rs.lib.mp.android.pixi;

import android.content.res.Resources;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.font.FontManager;

/**
 * Stand-in for the pixi-style GPU renderer: adds its render context (fonts) to the renderer
 * bookkeeping; draws nothing.
 */
public abstract class PixiRenderer extends Renderer {
    private final RenderContext renderContext = new RenderContext();

    protected PixiRenderer(String name) {
        super(name);
    }

    public RenderContext getRenderContext() {
        return renderContext;
    }

    /**
     * What the renderer's drawing shares: the font styles.
     */
    public static final class RenderContext {
        private final FontManager fontRegistry = new FontManager(Resources.getSystem().getDisplayMetrics().density);

        public FontManager getFontRegistry() {
            return fontRegistry;
        }
    }
}
