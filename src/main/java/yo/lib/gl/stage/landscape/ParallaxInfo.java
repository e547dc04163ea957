package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtils;

/**
 * A photo's parallax map settings: {"speedRps"}, turns a second of the parallax animation.
 */
public class ParallaxInfo {
    public static final float SPEED_RPS = 0.05f;
    private float speedRps = SPEED_RPS;

    public void readJson(JsonElement json) {
        speedRps = JsonUtils.getFloat(json instanceof JsonObject ? (JsonObject) json : null, "speedRps", SPEED_RPS);
    }

    public float getSpeedRps() {
        return speedRps;
    }
}
