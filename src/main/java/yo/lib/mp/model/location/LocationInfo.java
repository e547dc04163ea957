package yo.lib.mp.model.location;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

import kit.core.json.JsonUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

/**
 * What is known about one place: name, coordinates, time zone (hours east of UTC) and country.
 * onChange tells when the location data of the place changed.
 */
public class LocationInfo {
    private static final List<String> CIS = Arrays.asList("am", "az", "by", "kg", "kz", "md", "ru", "tj", "tm", "ua", "uz");
    public final Signal<Event> onChange = new Signal<>();
    public final Coordinates coordinates = new Coordinates();
    private String name;
    private String countryCode;
    private float timeZone;

    public String getName() {
        return name;
    }

    public float getTimeZone() {
        return timeZone;
    }

    /**
     * Two-letter lower-case country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    public boolean isCis() {
        return CIS.contains(countryCode);
    }

    /**
     * Takes the fields of one geo-server location; true when something changed.
     */
    boolean readJson(JSONObject json) {
        String text = name + countryCode + timeZone + coordinates.latitude + coordinates.longitude;
        name = JsonUtil.getString(json, "name", null);
        countryCode = JsonUtil.getString(json, "country", "").toLowerCase();
        timeZone = JsonUtil.getFloat(json, "timeZone", 0);
        coordinates.latitude = json.optDouble("latitude", 0);
        coordinates.longitude = json.optDouble("longitude", 0);
        coordinates.direction = coordinates.latitude >= 0 ? 180 : 0;
        return !text.equals(name + countryCode + timeZone + coordinates.latitude + coordinates.longitude);
    }

    public static class Coordinates {
        /**
         * Degrees, north and east positive.
         */
        public double latitude;
        public double longitude;
        /**
         * Azimuth the landscape looks at: toward the equator, 180 (south) in the northern
         * hemisphere, 0 in the southern.
         */
        public float direction = 180;
    }
}
