/*
 * Two false compile-time constants, inlined into Java code that reads them.
 */
package rs.lib.mp;

public final class RsBuild {
    public static final boolean isOutlineEditorEnabled = false;
    public static final boolean isDebug = false;

    private RsBuild() {
    }
}
