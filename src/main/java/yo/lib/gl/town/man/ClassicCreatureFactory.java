/*
 * Maps a creature kind name to a new Gentleman, Woman or Dog for the given context.
 */
package yo.lib.gl.town.man;

import yo.lib.gl.town.creature.Creature;
import yo.lib.gl.town.creature.CreatureContext;
import yo.lib.gl.town.dog.Dog;

/**
 * Makes a town creature by its kind: "gentleman", "woman" or "dog".
 */
public final class ClassicCreatureFactory {
    private ClassicCreatureFactory() {
    }

    public static Creature create(CreatureContext context, String kind) {
        switch (kind) {
            case "gentleman":
                return new Gentleman(context);
            case "woman":
                return new Woman(context);
            case "dog":
                return new Dog(context);
            default:
                // Any other kind throws here, including a different letter case such as "Dog". A
                // null kind throws NullPointerException from the string switch.
                throw new IllegalArgumentException("unknown creature " + kind);
        }
    }
}
