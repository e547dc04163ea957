package kit.android.debug;

/** Debug assertions: a failed one is logged, the program goes on. */
public final class Check {
    private Check() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) android.util.Log.e("Check", message);
    }
}
