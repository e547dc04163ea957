package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.RsError;
import rs.lib.mp.task.LoadTask;

/**
 * Reads the manifest (landscape.ywlj) of the landscape whose id is the file URI of its folder,
 * and keeps it with the folder in the landscape's info (made and put in LandscapeInfoCollection
 * when new).
 */
public class LandscapeManifestLoadTask extends LoadTask {
    public static final String MANIFEST_FILE = "landscape.ywlj";
    public final String landscapeId;

    public LandscapeManifestLoadTask(String landscapeId) {
        this.landscapeId = landscapeId;
        setName("LandscapeManifestLoadTask, landscapeId=" + landscapeId);
    }

    public String getLandscapeId() {
        return landscapeId;
    }

    @Override
    protected void doStart() {
        Uri uri = Uri.parse(landscapeId);
        if (!"file".equals(uri.getScheme())) {
            errorFinish(new RsError("error", "no local manifest for landscapeId=" + landscapeId));
            return;
        }
        File dir = new File(uri.getPath());
        LandscapeManifest manifest = new LandscapeManifest();
        try {
            String text = new String(Files.readAllBytes(new File(dir, MANIFEST_FILE).toPath()), StandardCharsets.UTF_8);
            manifest.readJson((JsonObject) Json.Default.parseToJsonElement(text));
        } catch (Exception e) {
            errorFinish(new RsError("error", "manifest not read, landscapeId=" + landscapeId + ", " + e));
            return;
        }
        LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
        if (info == null) {
            info = new LandscapeInfo(landscapeId);
            LandscapeInfoCollection.put(info);
        }
        info.setLocalPath(dir.getPath());
        info.setManifest(manifest);
        done();
    }
}
