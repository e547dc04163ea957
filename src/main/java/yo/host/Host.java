package yo.host;

import yo.host.config.RemoteConfig;

/**
 * The app's one host: its model (locations), landscape manager, widget controller and remote
 * config. Made on first use; the app Context must be set in ContextProvider by then.
 */
public class Host {
    private static Host instance;
    private final HostModel model = new HostModel();
    private final LandscapeManager landscapeManager = new LandscapeManager(model.getLocationManager());
    private final WidgetController widgetController = new WidgetController();
    private final RemoteConfig remoteConfig = new RemoteConfig();

    private Host() {
    }

    public static synchronized Host geti() {
        if (instance == null) {
            instance = new Host();
        }
        return instance;
    }

    public HostModel getModel() {
        return model;
    }

    public LandscapeManager getLandscapeManager() {
        return landscapeManager;
    }

    public WidgetController getWidgetController() {
        return widgetController;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }
}
