package yo.lib.mp.model.location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import kit.core.json.JsonUtil;
import rs.lib.mp.Log;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import yo.host.server.GeoServer;
import yo.lib.model.repository.Options;

/**
 * The known locations (from the geo server) and the "#home" alias. The home location is the one
 * set by {@link #setHomeId} (kept in the options), else the geo server's "home", else its first
 * location. onChange tells when the home location changed.
 */
public class LocationManager {
    public static final String HOME = "#home";
    private static final HashMap<String, LocationInfo> infos = new HashMap<>();
    private static String geoText;
    private static String geoHomeId;
    public final Signal<Event> onChange = new Signal<>();

    /**
     * The info of the location id (not an alias), null when the geo server does not know it.
     */
    public static synchronized LocationInfo get(String id) {
        load();
        return infos.get(id);
    }

    /**
     * The location id that id stands for: "#home" gives the home location, null when there is
     * none; any other id stands for itself.
     */
    public String resolveId(String id) {
        if (!HOME.equals(id)) {
            return id;
        }
        String homeId = JsonUtil.getString(JsonUtil.findJson(Options.getRead().getJson(), "location"), "home", null);
        if (homeId != null) {
            return homeId;
        }
        synchronized (LocationManager.class) {
            load();
            return geoHomeId;
        }
    }

    public void setHomeId(String id) {
        if (id.equals(resolveId(HOME))) {
            return;
        }
        JsonUtil.setString(JsonUtil.getJson(Options.getWrite().getJson(), "location", true), "home", id);
        Options.getWrite().invalidate();
        onChange.dispatch(new Event(Event.changeType()));
    }

    /**
     * Reads the geo server's locations again when they changed; an info whose data changed tells
     * its listeners.
     */
    private static void load() {
        String text = GeoServer.read();
        if (text.equals(geoText)) {
            return;
        }
        geoText = text;
        try {
            JSONObject json = new JSONObject(text);
            JSONArray locations = json.getJSONArray("locations");
            geoHomeId = JsonUtil.getString(json, "home", locations.length() == 0 ? null : locations.getJSONObject(0).getString("id"));
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                String id = location.getString("id");
                LocationInfo info = infos.get(id);
                boolean isNew = info == null;
                if (isNew) {
                    info = new LocationInfo();
                    infos.put(id, info);
                }
                if (info.readJson(location) && !isNew) {
                    info.onChange.dispatch(new Event(Event.changeType()));
                }
            }
        } catch (JSONException e) {
            Log.error(e);
        }
    }
}
