package app.core.weather.landscape.bridge.snowdrift;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Snow drifts by the pond ("snowDrift_mc"): they lie while the known temperature is at or below
 * 0 °C, lit as snow.
 */
public class SnowDriftPart extends LandscapePart {
    private static final float DISTANCE = 400;

    public SnowDriftPart() {
        super("snowDrift_mc");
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
        boolean lying = !Float.isNaN(temperature) && temperature <= 0;
        dob.setVisible(lying);
        if (lying) setDistanceColorTransform(dob, DISTANCE, "snow");
    }
}
