package yo.lib.gl.stage.landscape;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.model.landscape.remote.storage.RemoteLandscapePaths;
import base.core.download.FileDownloadTask;

import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonObject;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.RsError;
import rs.lib.mp.task.LoadTask;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape;

/**
 * Reads the manifest (landscape.ywlj) of the landscape whose id is the file URI of its folder, a
 * content URI (the manifest at &lt;URI&gt;/landscape.ywlj) or a remote landscape's address (the
 * manifest downloaded into its folder), and keeps it with the folder in the landscape's info
 * (made and put in LandscapeInfoCollection when new).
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
        if (LandscapeInfo.isRemote(landscapeId)) {
            // A remote landscape's manifest is downloaded into its folder, where it stays until a
            // redownload removes the folder.
            String shortId = PhotoLandscape.parseShortId(landscapeId);
            File dir = new File(RemoteLandscapePaths.getLocalDirPath(shortId));
            FileDownloadTask download = new FileDownloadTask(RemoteLandscapePaths.getFileDownloadUri(shortId, MANIFEST_FILE), dir);
            download.onFinishCallback = e -> {
                if (download.isSuccess()) {
                    read(dir.getPath());
                } else {
                    errorFinish(download.getError());
                }
            };
            download.start();
            return;
        }
        if ("content".equals(uri.getScheme())) {
            read(null);
            return;
        }
        if (!"file".equals(uri.getScheme())) {
            errorFinish(new RsError("error", "no local manifest for landscapeId=" + landscapeId));
            return;
        }
        read(uri.getPath());
    }

    /**
     * Reads the manifest in the folder, or under the content URI (no folder).
     */
    private void read(String dir) {
        LandscapeManifest manifest = new LandscapeManifest();
        try (InputStream in = dir != null ? new FileInputStream(new File(dir, MANIFEST_FILE))
                : ContextProvider.instance.requireContext().getContentResolver().openInputStream(Uri.withAppendedPath(Uri.parse(landscapeId), MANIFEST_FILE))) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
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
        info.setLocalPath(dir);
        info.setManifest(manifest);
        done();
    }
}
