package yo.lib.gl.town.car;

import kit.core.script.Script;
import rs.lib.mp.DirectionUtil;
import yo.lib.gl.town.street.StreetLane;

/**
 * Drives a car along its lane, fading it in first when it was placed to fade, and finishes once
 * the car has passed the lane's far end.
 */
public class ClassicCarStreetRideScript extends Script {
    private static final float FADE_MS = 1000;
    private final Car car;

    public ClassicCarStreetRideScript(Car car) {
        this.car = car;
    }

    @Override
    protected void doStart() {
        car.setState(1);
    }

    @Override
    protected void doTick(long dt) {
        if (car.fadeIn && car.getAlpha() < 1) {
            car.setAlpha(Math.min(1, car.getAlpha() + dt / FADE_MS));
        }
        int sign = DirectionUtil.toSign(car.getDirection());
        float x = car.getWorldX() + sign * car.getSpeed() * car.getZScale() * dt / 1000f;
        car.setWorldX(x);
        StreetLane lane = car.getLane();
        float end = lane.street.getAnchorX(car.getDirection() == 2 ? 2 : 1) * car.host.getVectorScale();
        if (sign * (x - end) > 0) {
            finish();
        }
    }
}
