package yo.host.settings.options;

import kit.core.json.JsonUtil;
import yo.lib.model.repository.Options;

/**
 * Options of the host: "fun" (holiday decorations and such), "magicParallax" (animated photo
 * landscapes); both on by default.
 */
public final class HostUtils {
    private HostUtils() {
    }

    public static boolean isFunEnabled() {
        return JsonUtil.getBoolean(Options.getRead().getJson(), "fun", true);
    }

    public static boolean isMagicParallaxEnabled() {
        return JsonUtil.getBoolean(Options.getRead().getJson(), "magicParallax", true);
    }
}
