package yo.host.config.info;

public final class InfoPanelConfig {
    private InfoPanelConfig() {
    }

    /**
     * Whether the wallpaper shows the weather info panel: it does not.
     */
    public static boolean isVisible() {
        return false;
    }
}
