/*
 * Holds two platform flags, both false, and passes log messages to CloudTiming.log.
 */
package core.lib;

import kit.core.CloudTiming;

public final class Debug {
    public static final boolean isDesktop = false;
    public static final boolean isTest = false;

    private Debug() {
    }

    public static void log(String message) {
        CloudTiming.log(message);
    }
}
