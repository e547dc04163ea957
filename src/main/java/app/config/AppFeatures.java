package app.config;

public final class AppFeatures {
    /**
     * Landscapes may be saved in the user's landscape folder.
     */
    public static boolean allowFileStorage = true;

    private AppFeatures() {
    }
}
