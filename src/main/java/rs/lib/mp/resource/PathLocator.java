package rs.lib.mp.resource;

/**
 * A resource at a path: an asset path, or a file path when absolute.
 */
public class PathLocator implements ResourceLocator {
    private final String path;

    public PathLocator(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
