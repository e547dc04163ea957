/*
 * A car drawn from the actors sprite tree's FordBunnySymbol and named fordBunny.
 */
package yo.lib.gl.town.car;

import yo.lib.gl.town.street.StreetLife;

/**
 * The Easter bunny's car.
 */
public class FordBunny extends Car {
    public FordBunny(StreetLife host) {
        super(host, host.getActorsSpriteTree().getSymbol("FordBunnySymbol"));
        name = "fordBunny";
    }
}
