package rs.lib;

public final class DeviceProfile {
    /** Low-end devices draw fewer stars. */
    public static final boolean isLowEnd = false;

    private DeviceProfile() {
    }
}
