package yo.host.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kit.core.json.JsonUtil;
import rs.lib.mp.ContextProvider;
import rs.lib.mp.Log;
import yo.lib.model.repository.Options;

/**
 * Stands in for the servers' network: the servers' answers are files in one local folder, the
 * option "server/dir" (default: the folder "server" in the app's files folder).
 */
public final class LocalServer {
    private LocalServer() {
    }

    public static File getDir() {
        String dir = JsonUtil.getString(JsonUtil.findJson(Options.getRead().getJson(), "server"), "dir", null);
        return dir != null ? new File(dir) : new File(ContextProvider.instance.requireContext().getFilesDir(), "server");
    }

    /**
     * The text of the file at path in the folder, null when there is none.
     */
    public static String read(String path) {
        File file = new File(getDir(), path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.error(e);
            return null;
        }
    }
}
