/*
 * One false compile-time constant, inlined wherever Java code reads it.
 */
package rs.lib.mp;

public final class RuntimeFlags {
    public static final boolean fullPanel = false;

    private RuntimeFlags() {
    }
}
