package yo.lib.gl.town.street;

import kit.core.util.RandomUtils;
import rs.lib.mp.Range;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.time.Ticker;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

/**
 * Spawns units on a street life: start() runs doStart(), fills the street with
 * doProvideSaturateCount() units at once (placed anywhere) when doCanSpawn(), then after each
 * random delay within myDelayRange spawns one unit fading in, when doCanSpawn(). The delays count
 * on the landscape's ticker, so they stand while it is paused.
 */
public abstract class AbstractStreetSpawnController {
    protected StreetLife myHost;
    protected Range myDelayRange;
    private final Ticker ticker;
    private long delay;
    private long elapsed;
    private boolean started;
    private final EventListener<Event> onTick = e -> tick();

    public AbstractStreetSpawnController(StreetLife host) {
        myHost = host;
        ticker = host.getContext().ticker30;
    }

    public void start() {
        started = true;
        doStart();
        if (doCanSpawn()) {
            int n = doProvideSaturateCount();
            for (int i = 0; i < n; i++) {
                doSpawn(false);
            }
        }
        scheduleNext();
        ticker.onTick.add(onTick);
    }

    public void landscapeContextChange(LandscapeContextDelta delta) {
        if (started) {
            doLandscapeContextChange(delta);
        }
    }

    public void dispose() {
        ticker.onTick.remove(onTick);
        doDispose();
    }

    private void scheduleNext() {
        elapsed = 0;
        delay = (long) RandomUtils.randomFloat(myDelayRange.getStart(), myDelayRange.getEnd());
    }

    private void tick() {
        elapsed += ticker.deltaMs;
        if (elapsed < delay) {
            return;
        }
        if (doCanSpawn()) {
            doSpawn(true);
        }
        scheduleNext();
    }

    protected abstract boolean doCanSpawn();

    protected abstract int doProvideSaturateCount();

    protected abstract void doSpawn(boolean fade);

    protected void doStart() {
    }

    protected void doDispose() {
    }

    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
    }
}
