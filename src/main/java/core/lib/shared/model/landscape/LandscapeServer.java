package core.lib.shared.model.landscape;

/**
 * The landscape server's addresses: a remote landscape's id is URL + its short id, and its files
 * (manifest landscape.ywlj, photo, mask, maps) are under that.
 */
public final class LandscapeServer {
    public static final String URL = "https://landscapes.example.com/landscape/";

    private LandscapeServer() {
    }

    public static String getUrl(String shortId, String fileName) {
        return URL + shortId + "/" + fileName;
    }
}
