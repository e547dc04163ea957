/*
 * One false compile-time constant; Java readers receive its value inlined.
 */
package rs.lib.mp;

public final class LibConfig {
    public static final boolean isDebug = false;

    private LibConfig() {
    }
}
