package yo.app.scheme;

import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.ui.style.UiManager;
import yo.lib.gl.stage.YoStage;

/**
 * Sets the UI scheme of a stage from the light of the landscape under it: dark text while the
 * ambient light is bright, white text otherwise ("color" and "alpha" of the UiManager).
 */
public class UiSchemeController {
    private final UiManager uiManager;
    private final YoStage stage;
    private final EventListener<DataEvent> onContextChange = e -> update();

    public UiSchemeController(UiManager uiManager, YoStage stage) {
        this.uiManager = uiManager;
        this.stage = stage;
    }

    public void start() {
        stage.getContext().onChange.add(onContextChange);
        update();
    }

    public void dispose() {
        stage.getContext().onChange.remove(onContextChange);
    }

    private void update() {
        boolean bright = stage.getContext().light.findAmbientLightLuminance() > 0.6f;
        uiManager.set("color", bright ? 0x202020 : 0xffffff);
        uiManager.set("alpha", bright ? 0.8f : 1f);
    }
}
