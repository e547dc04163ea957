package yo.lib.gl.town.street;

import kit.core.util.RandomUtils;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.Signal;
import rs.lib.mp.time.Ticker;

/**
 * Times the next spawn so that a count of units, each living about averageUnitLife ms, tends to
 * the expected count: the mean delay is life / expected * (count + 1) / expected, randomised by
 * half either way, so a short count spawns sooner and a full one later. A fixed delay (not -1)
 * overrides that. schedule() arms one spawn, told on onSpawn; time counts on the ticker, so it
 * stands while the ticker does.
 */
public class UnitSpawnController {
    public final Signal<Event> onSpawn = new Signal<>();
    public long fixedDelay = -1L;
    private final Ticker ticker;
    private int unitCount;
    private int expectedUnitCount;
    private float averageUnitLife;
    private long delay = -1;
    private long elapsed;
    private final EventListener<Event> onTick = e -> tick();

    public UnitSpawnController(Ticker ticker) {
        this.ticker = ticker;
    }

    public void setUnitCount(int value) {
        unitCount = value;
    }

    public void setExpectedUnitCount(int value) {
        expectedUnitCount = value;
    }

    public void setAverageUnitLife(float ms) {
        averageUnitLife = ms;
    }

    public void schedule() {
        elapsed = 0;
        if (fixedDelay != -1L) {
            delay = fixedDelay;
        } else if (expectedUnitCount <= 0) {
            delay = -1;
        } else {
            float mean = averageUnitLife / expectedUnitCount * (unitCount + 1) / expectedUnitCount;
            delay = (long) (mean * RandomUtils.randomFloat(0.5f, 1.5f));
        }
        if (delay == -1) {
            ticker.onTick.remove(onTick);
        } else {
            ticker.onTick.add(onTick);
        }
    }

    public void dispose() {
        ticker.onTick.remove(onTick);
    }

    private void tick() {
        elapsed += ticker.deltaMs;
        if (elapsed < delay) {
            return;
        }
        delay = -1;
        ticker.onTick.remove(onTick);
        onSpawn.dispatch(new Event("spawn"));
    }
}
