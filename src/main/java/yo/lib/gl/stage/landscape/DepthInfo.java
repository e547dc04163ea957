/*
 * Holds the five numbers that map a photo's depth map to metres. They start from fixed defaults
 * that readJson overwrites from a JSON object, and each getter returns the stored value unchanged.
 */
package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtils;

/**
 * How a photo's depth map reads as metres: {"nearMeters", "farMeters", "horizonStartDepth"
 * (0..1 of the map where the horizon begins), "horizonMeters", "horizonGraphShiftX"}.
 */
public class DepthInfo {
    private float nearMeters = 10;
    private float farMeters = 2000;
    private float horizonStartDepth = 1;
    private float horizonMeters = 10000;
    private float horizonGraphShiftX;

    public void readJson(JsonElement json) {
        // A JSON element that is not an object is passed on as null. Every read passes the field's
        // current value as the default argument, so a later readJson on partial JSON keeps the
        // values from earlier reads.
        JsonObject o = json instanceof JsonObject ? (JsonObject) json : null;
        nearMeters = JsonUtils.getFloat(o, "nearMeters", nearMeters);
        farMeters = JsonUtils.getFloat(o, "farMeters", farMeters);
        horizonStartDepth = JsonUtils.getFloat(o, "horizonStartDepth", horizonStartDepth);
        horizonMeters = JsonUtils.getFloat(o, "horizonMeters", horizonMeters);
        horizonGraphShiftX = JsonUtils.getFloat(o, "horizonGraphShiftX", horizonGraphShiftX);
    }

    public float getNearMeters() {
        return nearMeters;
    }

    public float getFarMeters() {
        return farMeters;
    }

    public float getHorizonStartDepth() {
        return horizonStartDepth;
    }

    public float getHorizonMeters() {
        return horizonMeters;
    }

    public float getHorizonGraphShiftX() {
        return horizonGraphShiftX;
    }
}
