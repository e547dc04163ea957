package yo.lib.gl.town.creature;

import rs.lib.mp.DirectionUtil;
import kit.core.script.Script;
import yo.lib.gl.town.street.Street;

/**
 * Walks a creature along a street at its speed towards the target anchor (1 the street's minX
 * end, 2 its maxX end) and finishes when it gets there.
 */
public class StreetWalkScript extends Script {
    private final Creature creature;
    private final Street street;
    private int targetAnchor = 2;

    public StreetWalkScript(Creature creature, Street street) {
        this.creature = creature;
        this.street = street;
    }

    public void setTargetAnchor(int anchor) {
        targetAnchor = anchor;
    }

    @Override
    protected void doStart() {
        creature.setDirection(targetAnchor == 2 ? DirectionUtil.RIGHT : DirectionUtil.LEFT);
    }

    @Override
    protected void doTick(long dt) {
        int sign = DirectionUtil.toSign(creature.getDirection());
        float x = creature.getWorldX() + sign * creature.getSpeed() * creature.getZScale() * dt / 1000f;
        creature.setWorldX(x);
        float end = street.getAnchorX(targetAnchor) * creature.getLandscapeVectorScale();
        if (sign * (x - end) >= 0) {
            finish();
        }
    }
}
