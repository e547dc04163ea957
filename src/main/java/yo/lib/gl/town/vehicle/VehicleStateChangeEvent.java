package yo.lib.gl.town.vehicle;

import rs.lib.mp.event.Event;

/**
 * A vehicle's new state: 0 placed, 1 driving, 2 gone (it left the street).
 */
public class VehicleStateChangeEvent extends Event {
    private final int state;

    public VehicleStateChangeEvent(int state) {
        super("stateChange");
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
