package yo.lib.model.appdata;

import org.json.JSONObject;

import kit.core.json.JsonUtil;
import rs.lib.mp.time.MomentUtil;
import yo.lib.model.repository.Options;

/**
 * Keeps, for each app-data file (server path), until when it is in use: the option
 * "appdata/usage/&lt;path&gt;" (UTC ms).
 */
public class AppdataRepository {
    public static final long TEXTURE_EXPIRATION_AGE_MS = 30 * MomentUtil.DAY_MS;

    /**
     * The file at path is in use and is kept for ageMs from now.
     */
    public void markFileUsage(String path, long ageMs) {
        Options options = Options.getWrite();
        synchronized (options) {
            JSONObject usage = JsonUtil.getJson(options.getJson(), "appdata/usage", true);
            JsonUtil.setString(usage, path, Long.toString(MomentUtil.now() + ageMs));
        }
        options.invalidate();
    }
}
