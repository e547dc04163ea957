/*
 * One false compile-time constant; Java inlines it into the code that reads it.
 */
package rs.lib.mp;

public final class DebugConfig {
    public static final boolean enabled = false;

    private DebugConfig() {
    }
}
