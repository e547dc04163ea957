package yo.host.server;

/**
 * Stands in for the weather server: the weather of a location is the file
 * weather/&lt;location id&gt;.json in the server folder ({@link LocalServer}; format in README).
 */
public final class WeatherServer {
    private WeatherServer() {
    }

    /**
     * The weather JSON of the location, null when the folder has none.
     */
    public static String read(String locationId) {
        return LocalServer.read("weather/" + locationId + ".json");
    }
}
