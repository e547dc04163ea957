package moment.model;

import org.json.JSONObject;

import app.main.model.core.moment.weather.WeatherTransition;
import kit.core.json.JsonUtil;
import moment.model.weather.MomentWeather;
import weather.lib.model.state.current.wind.WindState;
import yo.lib.model.weather.data.part.PrecipitationState;

/**
 * The weather at one moment: a record of the weather file (see README), or what MomentModel
 * makes of two records at a moment between them. The cloud cover is one of "clear", "fair",
 * "partlyCloudy", "mostlyCloudy", "overcast"; clouds tells the cover now, the next one and how
 * far the sky has gone from one to the other.
 */
public class MomentModelState {
    public boolean isAvailable;
    /**
     * Degrees Celsius.
     */
    public final FloatValue temperature = new FloatValue();
    public final WindState wind = new WindState();
    public final Sky sky = new Sky();
    /**
     * Metres.
     */
    public final FloatValue visibility = new FloatValue();
    public final WeatherTransition clouds = new WeatherTransition(sky.cover, new StringValue());
    public final MomentWeather weather = new MomentWeather(clouds.current, clouds.next);

    /**
     * Takes one weather record; null means no weather.
     */
    public void readJson(JSONObject json) {
        isAvailable = json != null;
        temperature.setValue(JsonUtil.getFloat(json, "temperature", Float.NaN));
        JSONObject windJson = json == null ? null : json.optJSONObject("wind");
        wind.speed.setValue(JsonUtil.getFloat(windJson, "speed", Float.NaN));
        wind.direction.setValue(JsonUtil.getFloat(windJson, "direction", Float.NaN));
        wind.fallbackSpeed.setValue(Float.NaN);
        String cover = JsonUtil.getString(json, "clouds", null);
        sky.cover.setValue(cover);
        clouds.next.setValue(cover);
        clouds.setPhase(0);
        JSONObject precipitation = json == null ? null : json.optJSONObject("precipitation");
        sky.precipitation.type = JsonUtil.getString(precipitation, "type", null);
        sky.precipitation.intensity = JsonUtil.getString(precipitation, "intensity", sky.precipitation.type == null ? null : "regular");
        sky.thunder.active = JsonUtil.getBoolean(json, "thunder", false);
        setOvercast("overcast".equals(cover) ? 1 : 0);
        visibility.setValue(JsonUtil.getFloat(json, "visibility", Float.NaN));
    }

    /**
     * The weather of record a going over to record b, phase 0..1 of the way; null a means no
     * weather.
     */
    public void assign(MomentModelState a, MomentModelState b, float phase) {
        if (a == null) {
            readJson(null);
            return;
        }
        isAvailable = a.isAvailable;
        temperature.setValue(lerp(a.temperature.getValue(), b.temperature.getValue(), phase));
        wind.speed.setValue(lerp(a.wind.speed.getValue(), b.wind.speed.getValue(), phase));
        wind.direction.setValue(a.wind.direction.getValue());
        sky.cover.setValue(a.sky.cover.getValue());
        clouds.next.setValue(b.sky.cover.getValue());
        clouds.setPhase(phase);
        sky.precipitation.type = a.sky.precipitation.type;
        sky.precipitation.intensity = a.sky.precipitation.intensity;
        sky.thunder.active = a.sky.thunder.active;
        setOvercast(lerp(a.sky.overcast, b.sky.overcast, phase));
        visibility.setValue(a.visibility.getValue());
    }

    private void setOvercast(float value) {
        sky.overcast = value;
        weather.setTransitionPhase(value);
    }

    private static float lerp(float a, float b, float phase) {
        return Float.isNaN(b) ? a : a + (b - a) * phase;
    }

    public static class FloatValue {
        private float value = Float.NaN;

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }

        public boolean isValid() {
            return !Float.isNaN(value);
        }
    }

    public static class StringValue {
        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static class Sky {
        public final StringValue cover = new StringValue();
        public final PrecipitationState precipitation = new PrecipitationState();
        public final Thunder thunder = new Thunder();
        private float overcast;

        /**
         * How much of the sky the overcast sheet covers, 0..1.
         */
        public float getOvercast() {
            return overcast;
        }

        public boolean isOvercast() {
            return "overcast".equals(cover.getValue());
        }
    }

    public static class Thunder {
        private boolean active;

        public boolean isActive() {
            return active;
        }
    }
}
