/*
 * Writes error messages to the Android log under the tag MpLogger.
 */
package rs.lib.mp;

public final class MpLogger {
    private MpLogger() {
    }

    public static void error(String message) {
        android.util.Log.e("MpLogger", message);
    }
}
