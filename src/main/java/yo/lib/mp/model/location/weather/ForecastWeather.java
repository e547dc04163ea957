/*
 * readJson() replaces the interval list with the records of a JSON array and sorts them by start,
 * dropping records whose times fail to parse. findIntervalIndex() then scans that list linearly
 * for the interval holding a time. getIntervals() returns the list itself, so holders see each
 * reload.
 */
package yo.lib.mp.model.location.weather;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Instant;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import app.core.model.weather.state.ForecastInterval;
import rs.lib.mp.Log;

/**
 * The forecast: weather records for intervals of time, in time order.
 */
public class ForecastWeather {
    private final ArrayList<ForecastInterval> intervals = new ArrayList<>();

    public boolean isLoaded() {
        return !intervals.isEmpty();
    }

    public List<ForecastInterval> getIntervals() {
        return intervals;
    }

    /**
     * Index of the interval holding the UTC time, -1 when none does.
     */
    public int findIntervalIndex(long time) {
        for (int i = 0; i < intervals.size(); i++) {
            ForecastInterval interval = intervals.get(i);
            // Start is inclusive and end exclusive: a time equal to one interval's end falls in
            // the next one.
            if (interval.getStart() <= time && time < interval.getEnd()) {
                return i;
            }
        }
        return -1;
    }

    void readJson(JSONArray json) {
        intervals.clear();
        // A null array leaves the list empty, which isLoaded() reports as not loaded.
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            if (item == null) {
                continue;
            }
            try {
                ForecastInterval interval = new ForecastInterval(Instant.parse(item.optString("start")).toEpochMilli(), Instant.parse(item.optString("end")).toEpochMilli());
                interval.getWeather().readJson(item);
                intervals.add(interval);
            } catch (DateTimeParseException e) {
                Log.error(e);
            }
        }
        intervals.sort((a, b) -> Long.compare(a.getStart(), b.getStart()));
    }
}
