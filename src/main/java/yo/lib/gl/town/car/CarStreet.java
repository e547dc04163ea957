/*
 * A street that carries car lanes and links each lane back to itself when it is built.
 */
package yo.lib.gl.town.car;

import yo.lib.gl.town.street.Street;
import yo.lib.gl.town.street.StreetLane;

/**
 * A street with one or two car lanes.
 */
public class CarStreet extends Street {
    public final StreetLane[] lanes;

    public CarStreet(float minX, float maxX, float z, StreetLane... lanes) {
        super(minX, maxX, z);
        this.lanes = lanes;
        // Ride scripts find the street's ends through lane.street, so each lane must point back
        // here.
        for (StreetLane lane : lanes) {
            lane.street = this;
        }
    }
}
