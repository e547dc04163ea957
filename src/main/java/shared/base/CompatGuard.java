package shared.base;

/**
 * The name of a resource that could not be found on this device, or null; a host activity then
 * shows the "not compatible" dialog instead of its content.
 */
public final class CompatGuard {
    public static String missingResource;

    private CompatGuard() {
    }
}
