/*
 * Holds the resource id of a boolean flag, not its value.
 */
package app.core;

import yo.app.R;

public final class BoolResources {
    public static final int darkNavigationBar = R.bool.darkNavigationBar;

    private BoolResources() {
    }
}
