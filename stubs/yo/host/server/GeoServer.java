package yo.host.server;

/**
 * Stands in for the geo server: the locations are the file geo.json in the server folder
 * ({@link LocalServer}; format in README), or else a small built-in list.
 */
public final class GeoServer {
    private static final String BUILT_IN = "{\"home\": \"2643743\", \"locations\": ["
            + "{\"id\": \"2643743\", \"name\": \"London\", \"latitude\": 51.5085, \"longitude\": -0.1257, \"timeZone\": 0, \"country\": \"gb\"},"
            + "{\"id\": \"2640729\", \"name\": \"Oxford\", \"latitude\": 51.7522, \"longitude\": -1.2560, \"timeZone\": 0, \"country\": \"gb\"},"
            + "{\"id\": \"524901\", \"name\": \"Moscow\", \"latitude\": 55.7522, \"longitude\": 37.6156, \"timeZone\": 3, \"country\": \"ru\"},"
            + "{\"id\": \"5128581\", \"name\": \"New York\", \"latitude\": 40.7143, \"longitude\": -74.006, \"timeZone\": -5, \"country\": \"us\"},"
            + "{\"id\": \"2147714\", \"name\": \"Sydney\", \"latitude\": -33.8679, \"longitude\": 151.2073, \"timeZone\": 10, \"country\": \"au\"},"
            + "{\"id\": \"1850147\", \"name\": \"Tokyo\", \"latitude\": 35.6895, \"longitude\": 139.6917, \"timeZone\": 9, \"country\": \"jp\"}]}";

    private GeoServer() {
    }

    /**
     * The locations JSON.
     */
    public static String read() {
        String text = LocalServer.read("geo.json");
        return text != null ? text : BUILT_IN;
    }
}
