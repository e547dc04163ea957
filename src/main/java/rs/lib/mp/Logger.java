/*
 * Static wrappers over android.util.Log. Untagged methods use the tag Logger, the tagged forms
 * take their own tag, and one error form joins a message with details.
 */
package rs.lib.mp;

/** Engine log: plain messages, or a tag with a printf-style message. */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void debug(String tag, String format, Object... args) {
        // Formatting is skipped when there are no args, so a percent sign prints literally. For
        // example, debug("T", "%d px", 4) logs "4 px".
        android.util.Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(String message, String details) {
        // For example, error("load", "x.png") logs "load, x.png".
        android.util.Log.e(TAG, message + ", " + details);
    }
}
