/*
 * Two false compile-time constants, inlined by Java wherever they are read.
 */
package rs.lib.mp;

public final class DebugFlags {
    public static final boolean enabled = false;
    public static final boolean YO_FAKE_OHA = false;

    private DebugFlags() {
    }
}
