package yo.lib.gl.town.street;

import kit.core.util.RandomUtils;
import rs.lib.mp.DirectionUtil;
import yo.lib.gl.town.man.ManFactory;

/**
 * Where the street life's people come from: their factory, and places on its streets.
 */
public class MenController {
    private final StreetLife host;
    private final ManFactory factory;

    public MenController(StreetLife host) {
        this.host = host;
        factory = new ManFactory(host.getCreatureContext());
    }

    public ManFactory getFactory() {
        return factory;
    }

    public Street randomiseStreet() {
        return host.streets.get(RandomUtils.randomInt(0, host.streets.size() - 1));
    }

    /**
     * An end of the street, heading in.
     */
    public StreetLocation randomiseStreetEntrance(Street street) {
        int direction = Math.random() < 0.5 ? DirectionUtil.LEFT : DirectionUtil.RIGHT;
        float x = street.getAnchorX(direction == DirectionUtil.RIGHT ? 1 : 2);
        return location(street, x, direction);
    }

    /**
     * Anywhere along the street, heading either way.
     */
    public StreetLocation randomiseStreetLocation(Street street) {
        int direction = Math.random() < 0.5 ? DirectionUtil.LEFT : DirectionUtil.RIGHT;
        return location(street, RandomUtils.randomFloat(street.minX, street.maxX), direction);
    }

    private StreetLocation location(Street street, float x, int direction) {
        float vs = host.getVectorScale();
        return new StreetLocation(street, x * vs, street.z * vs, direction);
    }
}
