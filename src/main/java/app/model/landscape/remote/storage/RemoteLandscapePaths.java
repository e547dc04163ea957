package app.model.landscape.remote.storage;

import core.lib.shared.model.landscape.LandscapeServer;
import main.data.landscape.local.files.LandscapeFileManager;

/**
 * A remote landscape's files: their server address and the folder they are downloaded into.
 */
public final class RemoteLandscapePaths {
    private RemoteLandscapePaths() {
    }

    public static String getFileDownloadUri(String shortId, String fileName) {
        return LandscapeServer.getUrl(shortId, fileName);
    }

    public static String getLocalDirPath(String shortId) {
        return LandscapeFileManager.getDirPath(shortId);
    }
}
