package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

public final class LibGlobals {
    private LibGlobals() {
    }

    /**
     * The library's thread: the main one.
     */
    public static ThreadController getThreadController() {
        return Threads.getMain();
    }
}
