package yo.lib.gl.town.man;

import yo.lib.gl.town.creature.CreatureContext;

/**
 * Makes people and puts them on the street life: type 1 is a grown-up, a gentleman or a woman
 * with even odds.
 */
public class ManFactory {
    private final CreatureContext context;

    public ManFactory(CreatureContext context) {
        this.context = context;
    }

    public Man createForType(int type) {
        if (type != 1) {
            throw new IllegalArgumentException("unknown man type " + type);
        }
        Man man = (Man) ClassicCreatureFactory.create(context, Math.random() < 0.5 ? "gentleman" : "woman");
        context.streetLife.addActor(man);
        return man;
    }
}
