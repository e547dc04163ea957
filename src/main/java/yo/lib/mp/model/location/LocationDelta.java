package yo.lib.mp.model.location;

/**
 * What a change of a {@link Location} changed.
 */
public class LocationDelta {
    /**
     * Another place is selected.
     */
    public boolean switched;
    public boolean positionChanged;
    public boolean directionChanged;
}
