package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.json.JsonUtils;

/**
 * The water of a photo view: {"maskAabb": {"x", "y", "width", "height"}}, the bounds of its water
 * mask (found from the mask when absent).
 */
public class WaterManifest {
    public FloatRect maskAabb;

    public void readJson(JsonObject json) {
        JsonObject r = JsonUtils.getObject(json, "maskAabb");
        if (r != null) {
            maskAabb = new FloatRect(JsonUtils.getFloat(r, "x", 0), JsonUtils.getFloat(r, "y", 0),
                    JsonUtils.getFloat(r, "width", 0), JsonUtils.getFloat(r, "height", 0));
        }
    }
}
