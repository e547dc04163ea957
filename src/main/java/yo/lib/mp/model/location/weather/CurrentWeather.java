/*
 * Holds the current weather state parsed in place by readJson(); it counts as valid only when that
 * state is marked available.
 */
package yo.lib.mp.model.location.weather;

import org.json.JSONObject;

import moment.model.MomentModelState;

public class CurrentWeather {
    public final MomentModelState weather = new MomentModelState();

    public boolean isValid() {
        return weather.isAvailable;
    }

    void readJson(JSONObject json) {
        weather.readJson(json);
    }
}
