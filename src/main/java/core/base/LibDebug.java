/*
 * Holds a debug switch that is fixed off; it cannot be instantiated.
 */
package core.base;

public final class LibDebug {
    public static final boolean enabled = false;

    private LibDebug() {
    }
}
