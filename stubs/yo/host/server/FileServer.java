package yo.host.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;

/**
 * Stands in for the web servers that files are downloaded from (the landscape server, the app-data
 * server): the file at an address https://&lt;host&gt;/&lt;path&gt; is &lt;path&gt; in the server
 * folder ({@link LocalServer}). No network.
 */
public final class FileServer {
    private FileServer() {
    }

    public static InputStream open(String url) throws FileNotFoundException {
        File file = new File(LocalServer.getDir(), URI.create(url).getPath());
        if (!file.isFile()) {
            throw new FileNotFoundException("not on the server: " + url);
        }
        return new FileInputStream(file);
    }
}
