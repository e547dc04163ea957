package rs.lib.mp.uri;

public final class UriUtils {
    private UriUtils() {
    }

    /** True for text that starts with a URI scheme, like "content://..." or "file:...". */
    public static boolean isUri(String s) {
        return s != null && s.matches("[A-Za-z][A-Za-z0-9+.-]*:.*");
    }
}
