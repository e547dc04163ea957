/*
 * Spawns a person walking a dog along a street, with spawn delays in a 5000 to 240000 range set
 * for the base class. Each spawn builds a man of type 1 from the men controller's factory, places
 * him at a street entrance when fading in or at a random spot otherwise, and puts a dog beside him
 * at a distance scaled by depth. Both run walk scripts toward the same anchor and dispose
 * themselves on exit.
 */
package yo.lib.gl.town.street;

import kit.core.util.RandomUtils;

import rs.lib.mp.DirectionUtil;
import rs.lib.mp.Range;

import yo.lib.gl.town.creature.StreetWalkScript;
import yo.lib.gl.town.dog.Dog;
import yo.lib.gl.town.man.ClassicCreatureFactory;
import yo.lib.gl.town.man.Gentleman;
import yo.lib.gl.town.man.Man;
import yo.lib.gl.town.man.Woman;

public class DogWalkersController extends AbstractStreetSpawnController {
    private static final Range DELAY_RANGE = new Range(5000, 240000);

    public DogWalkersController(StreetLife host) {
        super(host);
        this.myDelayRange = DELAY_RANGE;
    }

    @Override
    protected boolean doCanSpawn() {
        // Both bounds are exclusive, so nothing spawns at exactly 7:00.
        float hour = this.myHost.context.moment.getLocalRealHour();
        return hour > 7.0f && hour < 24.0f;
    }

    /**
     * Yields 1 with 10% chance and 2 with 0.01% chance, e.g. rand 0.00005 passes both tests and
     * returns 2.
     */
    @Override
    protected int doProvideSaturateCount() {
        double rand = (float) Math.random();
        int c = 0;
        if (rand < 0.1d) {
            c = 0 + 1;
        }
        if (rand < 1.0E-4d) {
            return c + 1;
        }
        return c;
    }

    @Override
    protected void doSpawn(boolean fade) {
        MenController mc = this.myHost.getMenController();
        Man man = mc.getFactory().createForType(1);
        man.getManBody();
        man.profileProjection = true;
        man.randomise();
        Street street = mc.randomiseStreet();
        StreetLocation sloc = null;
        if (fade) {
            sloc = mc.randomiseStreetEntrance(street);
        } else {
            sloc = mc.randomiseStreetLocation(street);
        }
        man.selectStreetLocation(sloc);
        Dog dog = (Dog) ClassicCreatureFactory.create(this.myHost.getCreatureContext(), "dog");
        dog.randomise();
        dog.getDogBody().selectArmature("Profile");
        // animationXSpeed is inverse to the dog's scale, e.g. host scale 1 gives vectorScale 0.35
        // and speed 20 / 0.35 ≈ 57.1.
        float vectorScale = this.myHost.getVectorScale();
        dog.vectorScale = 0.35f * vectorScale;
        dog.animationXSpeed = 20.0f / dog.vectorScale;
        // Half of women's dogs shrink to about 0.71 and half of gentlemen's grow to about 1.43;
        // only the grown ones are flagged big.
        boolean isBigDog = false;
        if (man instanceof Woman) {
            if (Math.random() < 0.5d) {
                dog.setScale(0.71428573f);
            }
        } else if ((man instanceof Gentleman) && Math.random() < 0.5d) {
            dog.setScale(1.4285715f);
            isBigDog = true;
        }
        // Focal length over depth shrinks the gap on farther streets, e.g. focal 1000 at z 500
        // gives scale 2 and a 20 to 100 gap.
        float scale = this.myHost.projector.getFocalLength() / sloc.z;
        float distance = RandomUtils.randomFloat(10.0f, 50.0f) * scale;
        // Sometimes the dog runs ahead of its walker
        if (!isBigDog && Math.random() < 0.1d && distance > vectorScale * 20.0f) {
            distance = -distance;
        }
        dog.setWorldX(man.getWorldX() + DirectionUtil.toSign(man.getDirection()) * distance);
        dog.setWorldZ(man.getWorldZ());
        dog.setDirection(man.getDirection());
        dog.setSpeed(man.getSpeed());
        this.myHost.addActor(dog);
        // When fading in with the dog in front, both shift back by the gap plus half the dog's
        // width so the dog starts at the man's entrance point.
        if (fade && distance > 0.0f) {
            float dx = (distance + (dog.getWidth() / 2.0f)) * DirectionUtil.toSign(man.getDirection());
            man.setWorldX(man.getWorldX() - dx);
            dog.setWorldX(dog.getWorldX() - dx);
        }
        // Direction 2 targets anchor 2; any other direction targets anchor 1, and man and dog
        // share it.
        int targetAnchor = man.getDirection() == 2 ? 2 : 1;
        StreetWalkScript script = new StreetWalkScript(man, street);
        script.setTargetAnchor(targetAnchor);
        man.autoDisposeOnExit = true;
        man.runScript(script);
        script = new StreetWalkScript(dog, street);
        script.setTargetAnchor(targetAnchor);
        dog.autoDisposeOnExit = true;
        dog.runScript(script);
    }
}
