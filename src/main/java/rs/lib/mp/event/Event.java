package rs.lib.mp.event;

/**
 * Base event: a type string that listeners may test.
 */
public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Type of the change events that models dispatch.
     */
    public static String changeType() {
        return "change";
    }
}
