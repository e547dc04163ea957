/*
 * Shows the context's current temperature and sky cover as one text line. Each context change only
 * invalidates the panel; doLayout then reads the weather, rebuilds the text and sizes the panel to
 * fit it. The listener is added in the constructor and removed in doDispose, so a panel must be
 * disposed to stop following the context.
 */
package yo.app.view;

import core.gl.display.text.TextField;
import moment.model.MomentModelState;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.gl.stage.landscape.context.LandscapeContext;

/**
 * The weather of the landscape's moment in one line: the temperature and the sky, e.g.
 * "12°  partlyCloudy". It follows the context's changes.
 */
public class InfoPanel extends PlayableObject {
    private final LandscapeContext context;
    private final TextField text;
    private final EventListener<DataEvent> onContextChange = e -> invalidate();

    public InfoPanel(LandscapeContext context) {
        this.context = context;
        name = "infoPanel";
        text = new TextField(context.getStage().getUiManager().getFontManager().getMediumFontStyle());
        addChild(text);
        context.onChange.add(onContextChange);
        invalidate();
    }

    @Override
    protected void doLayout() {
        MomentModelState weather = context.getWeather();
        // An invalid temperature gives an empty part. A valid one is rounded, so 12.6 shows as
        // "13°".
        String s = weather.temperature.isValid() ? Math.round(weather.temperature.getValue()) + "°" : "";
        String cover = weather.sky.cover.getValue();
        // Two spaces separate the parts. With no cover only the temperature part is shown, and
        // that part may be empty.
        text.setText(cover == null ? s : s + "  " + cover);
        setSize(text.getWidth(), text.getHeight());
    }

    @Override
    protected void doDispose() {
        context.onChange.remove(onContextChange);
        super.doDispose();
    }
}
