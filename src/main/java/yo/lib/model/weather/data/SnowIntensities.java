package yo.lib.model.weather.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Density of the snow sheet for each snow intensity.
 */
public final class SnowIntensities {
    public static final Map<String, Float> densities = new HashMap<>();

    static {
        densities.put("light", 0.3f);
        densities.put("regular", 0.6f);
        densities.put("heavy", 1f);
    }

    private SnowIntensities() {
    }
}
