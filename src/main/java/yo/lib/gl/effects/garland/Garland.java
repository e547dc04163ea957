package yo.lib.gl.effects.garland;

import java.util.ArrayList;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;
import yo.lib.gl.stage.landscape.monitors.NewYearMonitor;

/**
 * A new-year string of lamps: every child of the container is a GarlandLamp, coloured by the
 * style. It shows only while the new-year monitor shows garlands, and while playing its time runs
 * with the ticker, which makes the lamps pulse (period ms, dark below offPhase).
 */
public class Garland {
    private static final int[] MULTICOLOR = {0xff3030, 0x30ff30, 0x4060ff, 0xffe030, 0xff40ff, 0x30e0ff};
    private static final int WARM = 0xffe9a0;

    public long time;
    public float period = 2000;
    public float offPhase = 0.5f;
    public float maxBulbAlpha = 1;
    public float glowAlpha = 0.5f;
    public float frameFraction = 1;
    private final DisplayObjectContainer container;
    private final Ticker ticker;
    private final ArrayList<GarlandLamp> lamps = new ArrayList<>();
    private NewYearMonitor monitor;
    private boolean isPlay;
    private final EventListener<Event> onTick = e -> tick();
    private final EventListener<Event> onVisibleChange = e -> update();

    public Garland(DisplayObjectContainer container, Ticker ticker) {
        this.container = container;
        this.ticker = ticker;
        setStyle(1);
    }

    /**
     * 2: warm white lamps; 4: each lamp a random colour; otherwise the colours in turn.
     */
    public void setStyle(int style) {
        lamps.clear();
        int n = container.getChildren().size();
        for (int i = 0; i < n; i++) {
            DisplayObject dob = container.getChildAt(i);
            int color = style == 2 ? WARM : style == 4 ? MULTICOLOR[(int) (Math.random() * MULTICOLOR.length)] : MULTICOLOR[i % MULTICOLOR.length];
            lamps.add(new GarlandLamp(this, dob, color));
        }
    }

    public void setNewYearMonitor(NewYearMonitor monitor) {
        if (this.monitor != null) this.monitor.onGarlandsVisibleChange.remove(onVisibleChange);
        this.monitor = monitor;
        if (monitor != null) monitor.onGarlandsVisibleChange.add(onVisibleChange);
        update();
    }

    public void setPlay(boolean play) {
        isPlay = play;
        update();
    }

    /**
     * ct: the garland's "light" colour transform; in the dark the lamps burn at full strength.
     */
    public void updateLight(float[] ct, boolean isDark) {
        container.setColorTransform(ct);
        maxBulbAlpha = isDark ? 1 : 0.6f;
    }

    public void dispose() {
        setNewYearMonitor(null);
        ticker.onTick.remove(onTick);
        lamps.clear();
    }

    private void update() {
        boolean visible = monitor == null || monitor.toShowGarlands();
        container.setVisible(visible);
        if (isPlay && visible) {
            if (!ticker.onTick.has(onTick)) ticker.onTick.add(onTick);
        } else {
            ticker.onTick.remove(onTick);
        }
    }

    private void tick() {
        time += ticker.deltaMs;
        for (int i = 0; i < lamps.size(); i++) {
            lamps.get(i).tick();
        }
    }
}
