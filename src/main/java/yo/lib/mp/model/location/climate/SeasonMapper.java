package yo.lib.mp.model.location.climate;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps the season of the calendar to the season a landscape of some climate shows: a mild
 * seaside has no snow, so its winter looks like autumn.
 */
public final class SeasonMapper {
    public static final Map<String, Map<String, String>> seasonMap = new HashMap<>();

    static {
        seasonMap.put(ClimateId.SEASIDE, Collections.singletonMap("winter", "autumn"));
    }

    private SeasonMapper() {
    }

    /**
     * The season shown for seasonId in the climate, null when the climate keeps it.
     */
    public static String resolve(Map<String, Map<String, String>> map, String climateId, String seasonId) {
        Map<String, String> seasons = map.get(climateId);
        return seasons == null ? null : seasons.get(seasonId);
    }
}
