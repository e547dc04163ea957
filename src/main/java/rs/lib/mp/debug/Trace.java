package rs.lib.mp.debug;

/** Trace lines of the render path. */
public final class Trace {
    private Trace() {
    }

    public static void log(String message) {
        android.util.Log.v("Trace", message);
    }
}
