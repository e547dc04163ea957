/*
 * One false compile-time constant, inlined by Java into its readers.
 */
package rs.lib.mp;

public final class MpFlags {
    public static final boolean fast = false;

    private MpFlags() {
    }
}
