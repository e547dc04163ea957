package yo.lib.gl.effects.water.animated;

import kit.core.graphics.ColorSheet;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.FloatRect;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;

/**
 * A water surface in its bounds: a colour sheet (back edge vertices 0 and 1, front edge 2 and 3),
 * the reflection of the clips given to it above the sheet, then the wave sheet and the sun or
 * moon glint waves. While playing the waves move.
 */
public class AnimatedWater extends DisplayObjectContainer {
    private final ColorSheet colorSheet = new ColorSheet();
    private final DisplayObjectContainer reflection = new DisplayObjectContainer();
    private final Ticker ticker = new Ticker();
    private final EventListener<Event> onTick = e -> tick(ticker.deltaMs);
    private WaveSheet waveSheet;
    private WaveSheet moonWaveSheet;

    public AnimatedWater() {
        colorSheet.name = "colorSheet";
        reflection.name = "reflection";
        addChild(colorSheet);
        addChild(reflection);
        reflection.setScaleY(-1);
        ticker.onTick.add(onTick);
    }

    public void setBounds2(FloatRect bounds) {
        setX(bounds.getX());
        setY(bounds.getY());
        colorSheet.setSize(bounds.getWidth(), bounds.getHeight());
    }

    public ColorSheet getColorSheet() {
        return colorSheet;
    }

    public DisplayObjectContainer getReflection() {
        return reflection;
    }

    /**
     * The clip (a sibling above the water) is shown mirrored in the water.
     */
    public void addClipToReflection(DisplayObject clip) {
        reflection.addChild(clip);
    }

    public WaveSheet getWaveSheet() {
        return waveSheet;
    }

    public void setWaveSheet(WaveSheet value) {
        waveSheet = replace(waveSheet, value);
    }

    public WaveSheet getMoonWaveSheet() {
        return moonWaveSheet;
    }

    public void setMoonWaveSheet(WaveSheet value) {
        moonWaveSheet = replace(moonWaveSheet, value);
    }

    private WaveSheet replace(WaveSheet old, WaveSheet value) {
        if (old != null) {
            old.dispose();
        }
        if (value != null) {
            addChild(value);
        }
        return value;
    }

    public void setPlay(boolean play) {
        ticker.setEnabled(play);
    }

    private void tick(long ms) {
        if (waveSheet != null) {
            waveSheet.tick(ms);
        }
        if (moonWaveSheet != null) {
            moonWaveSheet.tick(ms);
        }
    }

    @Override
    protected void doDispose() {
        ticker.dispose();
        super.doDispose();
    }
}
