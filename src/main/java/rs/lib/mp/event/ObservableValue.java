/*
 * Holds one value and dispatches the new value on onChange when setValue changes it.
 */
package rs.lib.mp.event;

/**
 * A value whose changes are dispatched on {@link #onChange}.
 */
public class ObservableValue<T> {
    public final Signal<T> onChange = new Signal<>();
    private T value;

    public ObservableValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        // An equal value, or null over null, is ignored without a dispatch.
        if (value == null ? this.value == null : value.equals(this.value)) {
            return;
        }
        this.value = value;
        onChange.dispatch(value);
    }

    public void dispose() {
        // Clears the value without a dispatch; listeners stay added.
        value = null;
    }
}
