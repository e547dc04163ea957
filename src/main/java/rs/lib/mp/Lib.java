/*
 * Two false compile-time constants, inlined into any Java code that reads them.
 */
package rs.lib.mp;

public final class Lib {
    public static final boolean silent = false;
    public static final boolean debug = false;

    private Lib() {
    }
}
