/*
 * Checks JsonUtil's helpers over org.json objects. getJson walks a slash-separated path and builds
 * missing levels only when its last argument is true, and a null root gives null either way.
 * findJson returns the same nested object without creating anything. Typed getters fall back to
 * their default when the object or the key is absent.
 */
package kit.core.json;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

/** The settings (WallpaperSettings, InspectorSettings) read and write through these rules. */
public class JsonUtilTest {
    @Test
    public void pathIsCreatedOnlyWhenAsked() throws Exception {
        JSONObject root = new JSONObject();
        assertNull(JsonUtil.getJson(root, "wallpaper/inspector", false));
        assertNull(JsonUtil.getJson(null, "wallpaper", true));
        JSONObject inspector = JsonUtil.getJson(root, "wallpaper/inspector", true);
        JsonUtil.setBoolean(inspector, "visible", true);
        assertTrue(root.getJSONObject("wallpaper").getJSONObject("inspector").getBoolean("visible"));
        assertSame(inspector, JsonUtil.findJson(root, "wallpaper/inspector"));
    }

    @Test
    public void absentValuesGiveTheDefault() {
        JSONObject json = new JSONObject();
        assertTrue(JsonUtil.getBoolean(null, "dynamic", true));
        assertEquals(-1, JsonUtil.getInt(json, "px", -1));
        JsonUtil.setFloat(json, "volume", 0.7f);
        assertEquals(0.7f, JsonUtil.getFloat(json, "volume", 0f), 0f);
        JsonUtil.setString(json, "selectedLandscapeId", "a");
        JsonUtil.setString(json, "selectedLandscapeId", null);
        // The default here is null as well, so this only shows that the earlier "a" did not
        // survive the null write.
        assertNull(JsonUtil.getString(json, "selectedLandscapeId", null));
    }
}
