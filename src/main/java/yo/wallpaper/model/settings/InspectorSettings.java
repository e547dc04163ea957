/*
 * Reads and writes the inspector's visible flag in the options JSON under wallpaper/inspector,
 * defaulting to false. Reads pass create=false so nothing is added; writes create the path and
 * invalidate the options writer.
 */
package yo.wallpaper.model.settings;

import kit.core.json.JsonUtil;

import org.json.JSONObject;

import yo.lib.model.repository.Options;

public class InspectorSettings {

	public static boolean isInspectorVisible() {
		return JsonUtil.getBoolean(getInspectorJson(false), "visible", false);
	}
	
	public static void setInspectorVisible(boolean value) {
		JSONObject json = getInspectorJson(true);
		JsonUtil.setBoolean(json, "visible", value);
		Options.getWrite().invalidate();
	}

	
	private static JSONObject getInspectorJson(boolean create) {
		JSONObject json = Options.geti(create).getJson();
		json = JsonUtil.getJson(json, "wallpaper/inspector", create);
		if (create)
			Options.getWrite().invalidate();
		return json;
	}
}
