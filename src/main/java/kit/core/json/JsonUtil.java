package kit.core.json;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads and writes org.json objects; a null object reads as empty and ignores writes. */
public final class JsonUtil {
    private JsonUtil() {
    }

    /**
     * The object at a "a/b" path below json. A missing step is created when create is set,
     * otherwise the result is null.
     */
    public static JSONObject getJson(JSONObject json, String path, boolean create) {
        for (String key : path.split("/")) {
            if (json == null) return null;
            JSONObject child = json.optJSONObject(key);
            if (child == null && create) {
                child = new JSONObject();
                put(json, key, child);
            }
            json = child;
        }
        return json;
    }

    public static JSONObject findJson(JSONObject json, String path) {
        return getJson(json, path, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        return json == null ? def : json.optBoolean(key, def);
    }

    public static int getInt(JSONObject json, String key, int def) {
        return json == null ? def : json.optInt(key, def);
    }

    public static float getFloat(JSONObject json, String key, float def) {
        return json == null ? def : (float) json.optDouble(key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        Object value = json == null ? null : json.opt(key);
        return value == null || value == JSONObject.NULL ? def : value.toString();
    }

    public static void setBoolean(JSONObject json, String key, boolean value) {
        put(json, key, value);
    }

    public static void setFloat(JSONObject json, String key, float value) {
        put(json, key, Double.valueOf(Float.toString(value)));
    }

    /** A null value removes the key. */
    public static void setString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    private static void put(JSONObject json, String key, Object value) {
        if (json == null) return;
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
