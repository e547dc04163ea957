/*
 * Static wrappers over the Android log. put collects key-value pairs, which the next error message
 * carries and then clears.
 */
package rs.lib.mp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Message log. Values given with {@link #put} are kept and written with the next error.
 */
public final class Log {
    private static final String TAG = "Log";
    public static final Log instance = new Log();
    /**
     * LinkedHashMap prints the pairs in put order; putting a repeated key overwrites its value but
     * keeps its place.
     */
    private static final Map<String, Object> params = new LinkedHashMap<>();

    private Log() {
    }

    public static void i(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void debug(String tag, Object message, Object... args) {
        // With no args the message is printed as it is, so a percent sign in it cannot break
        // String.format.
        android.util.Log.d(tag, args.length == 0 ? String.valueOf(message) : String.format(String.valueOf(message), args));
    }

    public static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static synchronized void put(String key, Object value) {
        params.put(key, value);
    }

    /**
     * Synchronized with put, so no pair is added between printing and clearing. For example,
     * put("id", 5) then error("x") logs "x, {id=5}".
     */
    public static synchronized void error(String message) {
        android.util.Log.e(TAG, params.isEmpty() ? message : message + ", " + params);
        params.clear();
    }

    public static void error(Throwable e) {
        // Logs the stack trace as text, which also flushes and clears the pairs from put.
        error(android.util.Log.getStackTraceString(e));
    }
}
