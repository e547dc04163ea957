package core.lib.util;

import kit.core.CloudTiming;

public final class StringUtils {
    private StringUtils() {
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** A soft assertion: a failed one is logged, the caller goes on. */
    public static void check(boolean condition, String message) {
        if (!condition) CloudTiming.logError(message);
    }
}
