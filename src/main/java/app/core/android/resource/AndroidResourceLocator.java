/*
 * Wraps an Android resource id as a ResourceLocator and keeps the id unchanged. toString prints it
 * in decimal, for example "resource 42".
 */
package app.core.android.resource;

import rs.lib.mp.resource.ResourceLocator;

/**
 * An Android resource, by id.
 */
public class AndroidResourceLocator implements ResourceLocator {
    private final int resource;

    public AndroidResourceLocator(int resource) {
        this.resource = resource;
    }

    public int getResource() {
        return resource;
    }

    @Override
    public String toString() {
        return "resource " + resource;
    }
}
