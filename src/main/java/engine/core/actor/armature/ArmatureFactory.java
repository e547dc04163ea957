package engine.core.actor.armature;

import org.json.JSONObject;

import rs.lib.mp.display.DisplayObject;

/**
 * The armatures of one creature or machine: each armature name ("Profile" ...) stands for a
 * symbol of the collection's sprite tree. metersPerPixel is the scale its art is drawn at.
 */
public class ArmatureFactory {
    public final String name;
    public final float metersPerPixel;
    private final ArmatureFactoryCollection collection;
    private final JSONObject armatures;

    ArmatureFactory(ArmatureFactoryCollection collection, String name, float metersPerPixel, JSONObject armatures) {
        this.collection = collection;
        this.name = name;
        this.metersPerPixel = metersPerPixel;
        this.armatures = armatures;
    }

    /**
     * A new display object of the armature.
     */
    public DisplayObject buildArmature(String armatureName) {
        String symbol = armatures.optString(armatureName, null);
        DisplayObject dob = symbol == null ? null : collection.getSpriteTree().getSymbol(symbol);
        if (dob == null) {
            throw new IllegalArgumentException("no armature \"" + armatureName + "\" in " + name);
        }
        dob.name = armatureName;
        return dob;
    }
}
