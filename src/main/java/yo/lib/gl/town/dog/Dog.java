package yo.lib.gl.town.dog;

import kit.core.util.RandomUtils;
import yo.lib.gl.town.creature.Creature;
import yo.lib.gl.town.creature.CreatureBody;
import yo.lib.gl.town.creature.CreatureContext;

/**
 * A dog. randomise() paints it a random dog colour. animationXSpeed is how far it moves per
 * step of its walk (the placeholder armatures have no steps).
 */
public class Dog extends Creature {
    private static final Integer[] FUR = {0x8b5a2b, 0xd2b48c, 0x2b2b2b, 0xf0f0f0, 0xa0522d};
    public float animationXSpeed;

    public Dog(CreatureContext context) {
        super(context, "dog");
        name = "dog";
    }

    public CreatureBody getDogBody() {
        return body;
    }

    public void randomise() {
        getContainer().setColor(RandomUtils.pick(FUR));
    }
}
