package yo.lib.gl.effects.building.lights;

import kit.core.util.RandomUtils;

/**
 * Colours of lit windows.
 */
public final class BlFactory {
    private static final int[] DISTANT_WINDOW_COLORS = {0xffe8a0, 0xffd27a, 0xfff4d0, 0xffc060, 0xd0e0ff};

    private BlFactory() {
    }

    /**
     * A warm lamp colour, now and then the cold blue of a screen.
     */
    public static int randomiseDistantWindowColor() {
        return DISTANT_WINDOW_COLORS[RandomUtils.randomInt(0, DISTANT_WINDOW_COLORS.length - 1)];
    }
}
