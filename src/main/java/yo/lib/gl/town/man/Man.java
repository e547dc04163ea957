package yo.lib.gl.town.man;

import kit.core.util.RandomUtils;
import yo.lib.gl.town.creature.Creature;
import yo.lib.gl.town.creature.CreatureBody;
import yo.lib.gl.town.creature.CreatureContext;
import yo.lib.gl.town.street.StreetLocation;

/**
 * A walking person. With profileProjection the body shows its "Profile" armature (seen from the
 * side, walking across).
 */
public class Man extends Creature {
    public boolean profileProjection;

    public Man(CreatureContext context, String factoryName) {
        super(context, factoryName);
        name = factoryName;
    }

    public CreatureBody getManBody() {
        return body;
    }

    /**
     * Picks the walking speed, 25 to 35 vector units per second.
     */
    public void randomise() {
        if (profileProjection) {
            body.selectArmature("Profile");
        }
        setSpeed(RandomUtils.randomFloat(25, 35) * getLandscapeVectorScale());
    }

    public void selectStreetLocation(StreetLocation location) {
        setWorldX(location.x);
        setWorldZ(location.z);
        setDirection(location.direction);
    }
}
