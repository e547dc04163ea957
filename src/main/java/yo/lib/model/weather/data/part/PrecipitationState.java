package yo.lib.model.weather.data.part;

import yo.core.model.weather.rain.RainIntensities;

/**
 * What falls: type "rain", "snow", "sleet" or "hail" (null: nothing), intensity "light",
 * "regular", "heavy" (or "unknown").
 */
public class PrecipitationState {
    public String type;
    public String intensity;

    public boolean hasPrecipitation() {
        return type != null;
    }

    public boolean isRain() {
        return "rain".equals(type);
    }

    public boolean isSnow() {
        return "snow".equals(type);
    }

    public boolean isSleet() {
        return "sleet".equals(type);
    }

    /**
     * How it falls, for the snow sheet: the type ("snow" or "sleet").
     */
    public String getMode() {
        return type;
    }

    /**
     * Density of the rain sheet for the intensity, 0..1; regular when the intensity is not known.
     */
    public float density() {
        RainIntensities.RainIntensity rain = RainIntensities.intensities.get(intensity);
        return (rain != null ? rain : RainIntensities.intensities.get("regular")).density;
    }
}
