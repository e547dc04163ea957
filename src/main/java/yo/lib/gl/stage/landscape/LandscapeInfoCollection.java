package yo.lib.gl.stage.landscape;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import yo.lib.model.repository.Options;

/**
 * The landscapes known by id: the built-in ones, registered below with their class and the asset
 * folder of their content (one line an id), and the photo landscapes whose manifest was loaded
 * ({@link #put}). {@link #apply()} keeps the download state of the others in the options
 * ("landscapeInfo"), which {@link #put} reads back.
 */
public final class LandscapeInfoCollection {
    private static final HashMap<String, LandscapeInfo> infos = new HashMap<>();

    static {
        register("com.yowindow.ocean", app.ocean.OceanLandscape.class, "landscape/ocean");
        register("com.yowindow.seaside", seaside.landscape.SeasideLandscape.class, "landscape/seaside");
        register("com.yowindow.village", app.landscape.parts2.VillageLandscape.class, "landscape/village");
        register("com.yowindow.town", app.landscape.decor.TownLandscape.class, "landscape/town");
        register("com.yowindow.station", app.landscape.town.StationLandscape.class, "landscape/station");
        register("com.yowindow.valley", app.winter.landscape.WinterLandscape.class, "landscape/valley");
        register("com.yowindow.oriental", app.bridge.BridgeLandscape.class, "landscape/oriental");
        register("com.yowindow.airport", app.weather.landscape.MainLandscape.class, "landscape/airport");
        register(SkyLandscape.ID, SkyLandscape.class, null);
    }

    private LandscapeInfoCollection() {
    }

    /**
     * A built-in landscape: its id, class (with a public no-argument constructor) and content
     * folder under src/main/assets (null: none).
     */
    public static synchronized void register(String id, Class<? extends Landscape> landscapeClass, String contentDir) {
        LandscapeInfo info = new LandscapeInfo(id);
        info.setLandscapeClass(landscapeClass);
        info.setLocalPath(contentDir);
        infos.put(id, info);
    }

    public static synchronized LandscapeInfo get(String id) {
        return infos.get(id);
    }

    public static synchronized void put(LandscapeInfo info) {
        JSONObject saved = Options.getRead().getJson().optJSONObject("landscapeInfo");
        JSONObject json = saved == null ? null : saved.optJSONObject(info.getId());
        if (json != null) {
            info.setRedownloadPending(json.optBoolean("redownloadPending"));
            info.setServerVersionCheckTimestamp(json.optLong("serverVersionCheckTimestamp"));
            info.setFilesExpirationGmt(json.optLong("filesExpirationGmt"));
        }
        infos.put(info.getId(), info);
    }

    public static synchronized void apply() {
        try {
            JSONObject all = new JSONObject();
            for (LandscapeInfo info : infos.values()) {
                if (info.getLandscapeClass() != null) {
                    continue;
                }
                all.put(info.getId(), new JSONObject()
                        .put("redownloadPending", info.isRedownloadPending())
                        .put("serverVersionCheckTimestamp", info.getServerVersionCheckTimestamp())
                        .put("filesExpirationGmt", info.getFilesExpirationGmt()));
            }
            Options options = Options.getWrite();
            options.getJson().put("landscapeInfo", all);
            options.invalidate();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
