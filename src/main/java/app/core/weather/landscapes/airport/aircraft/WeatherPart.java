package app.core.weather.landscapes.airport.aircraft;

import rs.lib.mp.display.DisplayObject;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * The air over the airfield where things carried by the weather fly ({@link WeatherModel}). Its
 * dob is the model's root, whose origin lies on the airfield level (vector y GROUND_Y).
 */
public class WeatherPart extends LandscapePart {
    private static final float GROUND_Y = 810;
    private static final float DISTANCE = 250;
    private final WeatherModel model = new WeatherModel(this);

    public WeatherPart() {
        setDistance(DISTANCE);
    }

    public WeatherModel getModel() {
        return model;
    }

    @Override
    protected DisplayObject doCreateDob() {
        DisplayObject root = model.getRoot();
        root.name = "weather";
        root.setY(GROUND_Y * getVectorScale());
        return root;
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all || delta.light) {
            model.updateLight();
        }
    }

    @Override
    protected void doDispose() {
        model.reset();
    }
}
