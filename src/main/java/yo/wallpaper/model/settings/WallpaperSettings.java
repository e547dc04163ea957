/*
 * Static getters and setters for wallpaper options kept in the shared options JSON under a
 * "wallpaper" object, with shift, sound and parallax in nested objects. Getters fall back to a
 * default when a key or object is absent. Setters fetch the path with create=true, write the
 * value, then call Options.getWrite().invalidate().
 */
package yo.wallpaper.model.settings;

import kit.core.json.JsonUtil;

import app.host.display.DisplayInfo;

import org.json.JSONObject;

import yo.host.Host;
import yo.lib.model.repository.Options;

public class WallpaperSettings {
	
	public static boolean isDarkStatusBarBackground() {
		JSONObject wallpaperJson = getWallpaperJson(false);
		// Defaults to true when unset, unlike darkGlass, which defaults to false.
		return JsonUtil.getBoolean(wallpaperJson, "darkStatusBarBackground", true);
	}
	
	public static void setDarkStatusBarBackground(boolean value) {
		JSONObject wallpaperJson = getWallpaperJson(true);
		JsonUtil.setBoolean(wallpaperJson, "darkStatusBarBackground", value);
		Options.getWrite().invalidate();
	}
	
	public static boolean isDarkGlass() {
		JSONObject wallpaperJson = getWallpaperJson(false);
		return JsonUtil.getBoolean(wallpaperJson, "darkGlass", false);
	}
	
	public static void setDarkGlass(boolean value) {
		JSONObject wallpaperJson = getWallpaperJson(true);
		JsonUtil.setBoolean(wallpaperJson, "darkGlass", value);
		Options.getWrite().invalidate();
	}

	/**
	 * The egg hunt: eggs hidden in the landscapes, each found by a tap. Off by default.
	 */
	public static boolean isEggHuntEnabled() {
		JSONObject wallpaperJson = getWallpaperJson(false);
		return JsonUtil.getBoolean(wallpaperJson, "eggHunt", false);
	}

	public static boolean isParallaxEnabled() {
		JSONObject wallpaperJson = getWallpaperJson(false);
		// Stored as wallpaper.parallax.enabled, with false as the default.
		JSONObject parallaxJson = JsonUtil.findJson(wallpaperJson, "parallax");
		return JsonUtil.getBoolean(parallaxJson, "enabled", false);
	}
	
	public static void setParallaxEnabled(boolean value) {
		JSONObject wallpaperJson = getWallpaperJson(true);
		JSONObject parallaxJson = JsonUtil.getJson(wallpaperJson, "parallax", true);
		JsonUtil.setBoolean(parallaxJson, "enabled", value);
		Options.getWrite().invalidate();
	}
	
	public static boolean isShiftEnabled() {
		// The default is on when the display recommends a shift or when the remote flag
		// wallpaper_full_screen_default is false; for example, flag true and no recommendation
		// gives false. A stored shift.enabled value overrides this default.
		boolean defaultState = Host.geti().getRemoteConfig().getBoolean("wallpaper_full_screen_default");
		defaultState = DisplayInfo.getInstance().isShiftRecommended() || !defaultState;
		JSONObject shiftJson = getShiftJson(false);
		return JsonUtil.getBoolean(shiftJson, "enabled", defaultState);
	}
	
	public static void setShiftEnabled(boolean value) {
		JSONObject shiftJson = getShiftJson(true);
		JsonUtil.setBoolean(shiftJson, "enabled", value);
		Options.getWrite().invalidate();
	}
	
	public static int getShiftPx() {
		JSONObject shiftJson = getShiftJson(false);
		// -1 means no pixel count is stored; computeTopInset in the view controller then falls
		// back to the display's default shift.
		return JsonUtil.getInt(shiftJson, "px", -1);
	}
	
	private static JSONObject getShiftJson(boolean write) {
		return JsonUtil.getJson(getWallpaperJson(write), "shift", write);
	}
	
    private static JSONObject getSoundJson(boolean required) {
        return JsonUtil.getJson(getWallpaperJson(required), "sound", required);
    }
    
    public static float getVolume() {
        JSONObject soundJson = getSoundJson(false);
        // A sound object that has an enabled key but no volume key maps to 0.1 when enabled and 0
        // when not. Once setVolume has written volume, that key wins. With no sound object at all
        // the result is 0.
        if (soundJson != null && soundJson.has("enabled") && !soundJson.has("volume")) {
            boolean soundEnabled = JsonUtil.getBoolean(soundJson, "enabled", false);
            return soundEnabled ? 0.1f : 0.0f;
        } else {
            return JsonUtil.getFloat(soundJson, "volume", 0.0f);
        }
    }
    
    public static void setVolume(float value) {
        JSONObject soundJson = getSoundJson(true);
        JsonUtil.setFloat(soundJson, "volume", value);
        Options.getWrite().invalidate();
    }
    
	public static boolean isCentered() {
		// centered, dynamic and selectedLandscapeId sit directly on the wallpaper object, not
		// under parallax, whatever the local variable is called.
		JSONObject parallaxJson = getWallpaperJson(false);
		return JsonUtil.getBoolean(parallaxJson, "centered", false);
	}
	
	public static void setCentered(boolean value) {
		JSONObject parallaxJson = getWallpaperJson(true);
		JsonUtil.setBoolean(parallaxJson, "centered", value);
		Options.getWrite().invalidate();
	}
	
	public static boolean isDynamic() {
		JSONObject parallaxJson = getWallpaperJson(false);
		// Defaults to true when unset.
		return JsonUtil.getBoolean(parallaxJson, "dynamic", true);
	}
	
	public static void setDynamic(boolean value) {
		JSONObject parallaxJson = getWallpaperJson(true);
		JsonUtil.setBoolean(parallaxJson, "dynamic", value);
		Options.getWrite().invalidate();
	}
	
	public static String getSelectedLandscapeId() {
		JSONObject parallaxJson = getWallpaperJson(false);
		// Returns null when no landscape has been chosen.
		return JsonUtil.getString(parallaxJson, "selectedLandscapeId", null);
	}
	
	public static void setSelectedLandscapeId(String value) {
		JSONObject parallaxJson = getWallpaperJson(true);
		JsonUtil.setString(parallaxJson, "selectedLandscapeId", value);
		Options.getWrite().invalidate();
	}
	
	/**
	 * The create flag goes to both Options.geti and getJson, so read paths never add objects. With
	 * create set, the writer is invalidated here and again by each setter after it writes.
	 */
	private static JSONObject getWallpaperJson(boolean create) {
		JSONObject json = Options.geti(create).getJson();
		JSONObject result = JsonUtil.getJson(json, "wallpaper", create);
		if (create)
			Options.getWrite().invalidate();
		return result;
	}
}
