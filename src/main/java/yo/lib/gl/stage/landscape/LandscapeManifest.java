/*
 * Holds a landscape's manifest, filled by readJson from parsed JSON: the name, the content version
 * and the format version, which fall back to 1 and 2 when absent. The "defaultView" object goes to
 * the default view's own reader.
 */
package yo.lib.gl.stage.landscape;

import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.json.JsonUtils;

/**
 * A landscape's manifest (landscape.ywlj, JSON): {"name", "version" (of the content, default 1),
 * "formatVersion" (of the file, default 2), "defaultView": {the view's keys, see
 * LandscapeViewManifest}}.
 */
public class LandscapeManifest {
    private String name;
    private int version = 1;
    private int formatVersion = 2;
    /**
     * Final, so each readJson refills this same view object, and a reference taken from
     * getDefaultView stays current.
     */
    private final LandscapeViewManifest defaultView = new LandscapeViewManifest(this);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public int getFormatVersion() {
        return formatVersion;
    }

    public LandscapeViewManifest getDefaultView() {
        return defaultView;
    }

    public void readJson(JsonObject json) {
        name = JsonUtils.getString(json, "name");
        version = JsonUtils.getInt(json, "version", 1);
        formatVersion = JsonUtils.getInt(json, "formatVersion", 2);
        JsonObject view = JsonUtils.getObject(json, "defaultView");
        // Without a "defaultView" key the view still reads, from an empty object.
        defaultView.readJson(view != null ? view : new JsonObject(new java.util.HashMap<>()));
    }
}
