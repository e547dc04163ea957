package yo.lib.mp.model.location;

public final class LocationIdUtil {
    private LocationIdUtil() {
    }

    /**
     * The numeric value of a location id, 0 (unset) when the id is not a number.
     */
    public static long toLong(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
