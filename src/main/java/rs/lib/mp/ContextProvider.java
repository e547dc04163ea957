/*
 * One shared holder for the Android Context, read either as a nullable value or with a required
 * check.
 */
package rs.lib.mp;

import android.content.Context;

/** Holds the application Context; whoever starts the program sets it. */
public final class ContextProvider {
    public static final ContextProvider instance = new ContextProvider();
    /**
     * Volatile, so a Context set on one thread is seen by readers on other threads.
     */
    private volatile Context context;

    private ContextProvider() {
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context requireContext() {
        // Reading the field once into a local keeps the null check and the return on the same
        // value.
        Context c = context;
        if (c == null) throw new IllegalStateException("ContextProvider: context is not set");
        return c;
    }
}
