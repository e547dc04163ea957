/*
 * A single false constant; its readers get the value inlined at compile time.
 */
package rs.lib.mp;

public final class DebugOptions {
    public static final boolean glChecks = false;

    private DebugOptions() {
    }
}
