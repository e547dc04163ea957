/*
 * A fixed table from an intensity name to the alpha and density of the rain sheet, filled once
 * when the class loads.
 */
package yo.core.model.weather.rain;

import java.util.HashMap;
import java.util.Map;

/**
 * How rain of each intensity looks: alpha and density of the rain sheet.
 */
public final class RainIntensities {
    /**
     * The keys are "light", "regular" and "heavy", and any other name gives null. Both values grow
     * from light to heavy, up to 1.
     */
    public static final Map<String, RainIntensity> intensities = new HashMap<>();

    static {
        intensities.put("light", new RainIntensity(0.6f, 0.3f));
        intensities.put("regular", new RainIntensity(0.8f, 0.6f));
        intensities.put("heavy", new RainIntensity(1f, 1f));
    }

    private RainIntensities() {
    }

    public static final class RainIntensity {
        public final float alpha;
        public final float density;

        RainIntensity(float alpha, float density) {
            this.alpha = alpha;
            this.density = density;
        }
    }
}
