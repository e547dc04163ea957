/*
 * Shows a moment model's weather as a stack of text lines. getTexts builds the strings, and
 * doLayout reuses, adds or drops one TextField per string. A model change only invalidates, so the
 * lines are rebuilt at the next layout. doLayout does nothing until the inspector is on a stage,
 * since the font comes from the stage's UI manager. doDispose removes the model listener that the
 * constructor added.
 */
package yo.lib.gl.ui.inspector.classic;

import java.util.ArrayList;
import java.util.Locale;

import core.gl.display.text.TextField;
import moment.model.MomentModelState;
import rs.lib.mp.display.ClipRect;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.DataEvent;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.gl.display.PlayableObject;
import yo.lib.mp.model.location.LocationInfo;
import yo.lib.mp.model.location.moment.MomentModel;

/**
 * The weather of a moment model as a column of lines: the place, its local time, the
 * temperature, the sky and the wind. It follows the model's changes; once on a stage its width
 * is that of its longest line, unless set. With allowClip its lines are clipped to its size.
 */
public class ClassicInspector extends PlayableObject {
    public boolean allowClip;
    protected final MomentModel model;
    protected final ArrayList<TextField> lines = new ArrayList<>();
    private final EventListener<DataEvent> onModelChange = e -> invalidate();

    public ClassicInspector(MomentModel model) {
        this.model = model;
        model.onChange.add(onModelChange);
        invalidate();
    }

    protected ArrayList<String> getTexts() {
        ArrayList<String> texts = new ArrayList<>();
        LocationInfo info = model.location.getInfo();
        texts.add(info == null ? "" : info.getName());
        float hour = model.moment.getLocalRealHour();
        // Minutes come from the hour's fraction, truncated: hour 13.75 gives "13:45", and 13.999
        // gives "13:59".
        texts.add(String.format(Locale.US, "%02d:%02d", (int) hour, (int) (hour % 1 * 60)));
        MomentModelState weather = model.weather;
        // An invalid temperature shows "--". A valid one is rounded, so 21.5 gives "22°C".
        texts.add(weather.temperature.isValid() ? Math.round(weather.temperature.getValue()) + "°C" : "--");
        String precipitation = weather.sky.precipitation.type;
        // The precipitation type is appended only when set, so the sky line is the cover value
        // alone, or the cover value followed by ", rain".
        texts.add(weather.sky.cover.getValue() + (precipitation == null ? "" : ", " + precipitation));
        // The wind line is optional, so this list has four or five entries. doLayout must
        // therefore both add and remove fields.
        if (weather.wind.speed.isValid()) {
            texts.add("wind " + Math.round(weather.wind.speed.getValue()) + " m/s");
        }
        return texts;
    }

    @Override
    protected void doLayout() {
        if (getStage() == null) {
            return;
        }
        FontStyle font = getStage().getUiManager().getFontManager().getSmallFontStyle();
        ArrayList<String> texts = getTexts();
        float y = 0;
        float width = 0;
        for (int i = 0; i < texts.size(); i++) {
            // A new field is made only when i reaches the end of lines, so fields from earlier
            // layouts are reused in order.
            if (i == lines.size()) {
                lines.add(new TextField(font));
                addChild(lines.get(i));
            }
            TextField line = lines.get(i);
            line.setText(texts.get(i));
            line.setY(y);
            y += line.getHeight();
            width = Math.max(width, line.getWidth());
        }
        // Fields left over from a longer earlier list are dropped, so stale text does not stay on
        // screen.
        while (lines.size() > texts.size()) {
            removeChild(lines.remove(lines.size() - 1));
        }
        // A NaN width counts as unset, so the measured widest line is used. A width that was set
        // is kept.
        this.width = Float.isNaN(this.width) ? width : this.width;
        this.height = y;
        ClipRect clip = null;
        // The clip is rebuilt on every layout so it follows the current size. Without allowClip,
        // the null clears any earlier clip.
        if (allowClip) {
            clip = new ClipRect();
            clip.setWidth(this.width);
            clip.setHeight(this.height);
        }
        setClipRect(clip);
    }

    @Override
    protected void doDispose() {
        model.onChange.remove(onModelChange);
        super.doDispose();
    }
}
