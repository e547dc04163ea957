package app.host;

import rs.lib.mp.AsyncResources;

/**
 * What a host activity offers its fragments.
 */
public interface HostCallbacks {
    AsyncResources getAsyncResources();
}
