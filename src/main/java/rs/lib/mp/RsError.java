package rs.lib.mp;

/**
 * Why a task failed: an id and a message.
 */
public class RsError {
    public final String id;
    public final String message;

    public RsError(String id, String message) {
        this.id = id;
        this.message = message;
    }

    @Override
    public String toString() {
        return id + ": " + message;
    }
}
