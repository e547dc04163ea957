package app.core.weather.landscape.bridge.ice;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The ice on the pond ("ice_mc"): it lies there while the known temperature is below -2 °C,
 * where the pond's waves stop, lit as snow at the pond's distance.
 */
public class IceSheetPart extends LandscapePart {
    private static final float DISTANCE = 400;

    public IceSheetPart() {
        super("ice_mc");
    }

    @Override
    protected void doAttach() {
        update();
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.weather || delta.light) update();
    }

    private void update() {
        if (dob == null) return;
        float temperature = context.getWeather().temperature.getValue();
        boolean frozen = !Float.isNaN(temperature) && temperature < -2;
        dob.setVisible(frozen);
        if (frozen) setDistanceColorTransform(dob, DISTANCE, "snow");
    }
}
