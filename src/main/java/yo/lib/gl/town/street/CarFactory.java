package yo.lib.gl.town.street;

import kit.core.util.RandomUtils;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import yo.lib.gl.town.car.Car;

/**
 * Makes random cars of the street life's actors sprite tree: a random model, its "body" painted
 * a random colour, at a random speed.
 */
public class CarFactory {
    private static final String[] SYMBOLS = {"Car1Symbol", "Car2Symbol", "Car3Symbol"};
    private static final Integer[] COLORS = {0xc03030, 0x3050b0, 0xe0e0e0, 0x303030, 0x40a040, 0xe0c040};
    private final StreetLife host;

    public CarFactory(StreetLife host) {
        this.host = host;
    }

    public Car randomise() {
        DisplayObjectContainer dob = (DisplayObjectContainer) host.getActorsSpriteTree().getSymbol(RandomUtils.pick(SYMBOLS));
        DisplayObject body = dob.getChildByNameOrNull("body");
        if (body != null) {
            body.setColor(RandomUtils.pick(COLORS));
        }
        Car car = new Car(host, dob);
        car.randomise();
        return car;
    }
}
