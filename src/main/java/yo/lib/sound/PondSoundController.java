/*
 * update() starts or stops the inherited random croak schedule; each croak picks one of two frog
 * sounds at a random quiet volume and pan.
 */
package yo.lib.sound;

import kit.core.util.RandomUtils;

/**
 * Frogs croak in the pond on warm evenings and nights of spring and summer.
 */
public class PondSoundController extends MultiSoundController {
    private static final String[] NAMES = {"frog-01", "frog-02"};

    public PondSoundController(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    public void update() {
        UniversalSoundContext c = mySoundContext;
        boolean season = "spring".equals(c.seasonId) || "summer".equals(c.seasonId);
        // sunElevation < 3 lets croaking start while the sun is still just above the horizon; a
        // NaN temperature or elevation fails the comparisons and keeps it off.
        setActive(season && c.sunElevation < 3 && c.tem > 12);
    }

    @Override
    protected long nextDelay() {
        // Gives gaps of 1 to 6 seconds between croaks.
        return (long) RandomUtils.randomFloat(1000, 6000);
    }

    @Override
    protected void playNext() {
        String name = RandomUtils.pick(NAMES);
        myPool.play("yolib/" + name, RandomUtils.randomFloat(0.1f, 0.25f), RandomUtils.randomFloat(-0.6f, 0.6f), 0);
    }
}
