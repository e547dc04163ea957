package lib.core;

public final class AppConfig {
    /**
     * The wallpaper uses WallpaperViewController (else the older WallpaperViewController2).
     */
    public static boolean useWallpaperViewController = true;

    private AppConfig() {
    }
}
