package yo.lib.sound;

import kit.core.util.RandomUtils;

/**
 * Birds call now and then from dawn to dusk, outside winter, when nothing falls and it is above
 * freezing.
 */
public class BirdMultiSoundController1 extends MultiSoundController {
    private static final String[] NAMES = {"bird-01", "bird-02", "bird-03"};

    public BirdMultiSoundController1(UniversalSoundContext soundContext) {
        super(soundContext);
    }

    public void update() {
        UniversalSoundContext c = mySoundContext;
        setActive(c.sunElevation > -6 && !c.isPrecipitation && !(c.tem <= 0) && !"winter".equals(c.seasonId));
    }

    @Override
    protected long nextDelay() {
        return (long) RandomUtils.randomFloat(1500, 8000);
    }

    @Override
    protected void playNext() {
        String name = RandomUtils.pick(NAMES);
        myPool.play("yolib/" + name, RandomUtils.randomFloat(0.1f, 0.3f), RandomUtils.randomFloat(-1, 1), 0);
    }
}
