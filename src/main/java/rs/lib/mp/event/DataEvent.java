package rs.lib.mp.event;

/**
 * An event that carries a payload, usually the delta of a model change. DeltaEvent is the same
 * class (a Kotlin typealias), and {@link #getDelta()} reads the same payload as {@link #data}.
 */
public class DataEvent extends Event {
    public Object data;

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }

    public Object getDelta() {
        return data;
    }
}
