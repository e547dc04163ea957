/*
 * load() reads the weather text for a location id and rebuilds current and forecast only when that
 * text differs from the last one, then dispatches onChange. A null id or unparsable JSON passes
 * null to both readers.
 */
package yo.lib.mp.model.location.weather;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

import rs.lib.mp.Log;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.host.server.WeatherServer;

/**
 * The weather of a location from the weather server: current weather and forecast. onChange
 * tells when a load brought other weather.
 */
public class LocationWeather {
    public final CurrentWeather current = new CurrentWeather();
    public final ForecastWeather forecast = new ForecastWeather();
    public final Signal<Event> onChange = new Signal<>();
    private String text;

    public void load(String locationId) {
        String text = locationId == null ? null : WeatherServer.read(locationId);
        // Objects.equals treats two nulls as equal, so repeated loads with no text dispatch
        // nothing.
        if (Objects.equals(text, this.text)) {
            return;
        }
        this.text = text;
        JSONObject json = null;
        try {
            json = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            Log.error(e);
        }
        current.readJson(json == null ? null : json.optJSONObject("current"));
        forecast.readJson(json == null ? null : json.optJSONArray("forecast"));
        onChange.dispatch(new Event(Event.changeType()));
    }
}
