/*
 * One false compile-time constant, copied into its readers by the Java compiler.
 */
package rs.lib.mp;

public final class Flags {
    public static final boolean simulateSecondTick = false;

    private Flags() {
    }
}
