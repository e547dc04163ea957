// Stand-in for the app store's configuration: the store page of this package; nothing is sent.
package app.core;

public final class StoreConfig {
    private static final StoreConfig instance = new StoreConfig();

    public final String storeUrl = "market://details?id=yo.app";

    public static StoreConfig get() {
        return instance;
    }
}
