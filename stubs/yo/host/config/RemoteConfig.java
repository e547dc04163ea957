package yo.host.config;

import org.json.JSONException;
import org.json.JSONObject;

import kit.core.json.JsonUtil;
import rs.lib.mp.Log;
import yo.host.server.LocalServer;

/**
 * Stands in for the remote config: values come from remote_config.json in the server folder
 * ({@link LocalServer}), each missing one from the defaults below.
 */
public class RemoteConfig {
    private static final String DEFAULTS = "{\"wallpaper_full_screen_default\": true, \"photo_landscape_magic_parallax\": true, \"med_mask_percent\": 0}";

    public boolean getBoolean(String key) {
        return read(key).optBoolean(key);
    }

    public float getMedMaskPercent() {
        return JsonUtil.getFloat(read("med_mask_percent"), "med_mask_percent", 0);
    }

    private JSONObject read(String key) {
        JSONObject json = parse(LocalServer.read("remote_config.json"));
        return json != null && json.has(key) ? json : parse(DEFAULTS);
    }

    private static JSONObject parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            Log.error(e);
            return null;
        }
    }
}
