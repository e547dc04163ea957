package yo.host.config;

public final class HostConfig {
    /**
     * Whether views may clip their content to their bounds.
     */
    public static boolean allowClip = true;

    private HostConfig() {
    }
}
