/*
 * Shows the name of the stage's current landscape in a text field and hides itself when there is
 * no name. A landscape switch only invalidates the panel. doLayout makes the text field on its
 * first run with a display stage, then sets the text, the visibility and the size.
 */
package yo.app.view.landscape;

import core.gl.display.text.TextField;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;

/**
 * The name of the landscape that the stage shows, as its manifest gives it; hidden while the
 * landscape has none. A compact panel uses the small font. onVisibleChange and onResize tell its
 * holder to lay it out again.
 */
public class LandscapePanel extends PlayableObject {
    public final Signal<Event> onVisibleChange = new Signal<>();
    public boolean compact;
    private final YoStage stage;
    private TextField text;
    private final EventListener<Event> onLandscapeSwitch = e -> invalidate();

    public LandscapePanel(YoStage stage) {
        this.stage = stage;
        name = "landscapePanel";
        stage.onLandscapeSwitch.add(onLandscapeSwitch);
        invalidate();
    }

    @Override
    public void setVisible(boolean visible) {
        // Dispatching only on a real change keeps doLayout, which calls setVisible on every run,
        // from telling the holder each time.
        if (visible == isVisible()) {
            return;
        }
        super.setVisible(visible);
        onVisibleChange.dispatch(null);
    }

    @Override
    protected void doLayout() {
        // The font comes from the display stage, so layout waits until the panel is attached.
        // compact is read only when the text field is made, so changing it later keeps the old
        // font.
        if (getStage() == null) {
            return;
        }
        if (text == null) {
            text = new TextField(compact ? getStage().getUiManager().getFontManager().getSmallFontStyle()
                    : getStage().getUiManager().getFontManager().getMediumFontStyle());
            addChild(text);
        }
        LandscapeInfo info = stage.getLandscape().info;
        LandscapeManifest manifest = info == null ? null : info.getManifest();
        String name = manifest == null ? null : manifest.getName();
        text.setText(name);
        setVisible(name != null);
        // onResize fires only when the text size differs from the panel's, for example when a
        // short name switches to a longer one.
        if (text.getWidth() != getWidth() || text.getHeight() != getHeight()) {
            setSize(text.getWidth(), text.getHeight());
            onResize.dispatch(null);
        }
    }

    @Override
    protected void doDispose() {
        stage.onLandscapeSwitch.remove(onLandscapeSwitch);
        super.doDispose();
    }
}
