package rs.lib.mp.gl;

/**
 * Diagnostics switches of the renderer: off.
 */
public final class RenderDebug {
    public static boolean enabled = false;
    public static boolean verbose = false;

    private RenderDebug() {
    }
}
