/*
 * Shows one armature of its factory at a time in the creature's container, and builds a new one
 * only when a different name is selected.
 */
package yo.lib.gl.town.creature;

import engine.core.actor.armature.ArmatureFactory;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;

/**
 * A creature's body: shows one armature of its factory at a time in the creature's container.
 */
public class CreatureBody {
    private final ArmatureFactory factory;
    private final DisplayObjectContainer container;
    private DisplayObject armature;

    public CreatureBody(ArmatureFactory factory, DisplayObjectContainer container) {
        this.factory = factory;
        this.container = container;
    }

    public ArmatureFactory getFactory() {
        return factory;
    }

    public DisplayObject getArmature() {
        return armature;
    }

    public void selectArmature(String name) {
        if (armature != null) {
            // Selecting the name already shown does nothing. Otherwise the old armature is
            // disposed before the new one is built from the factory and added.
            if (name.equals(armature.name)) {
                return;
            }
            armature.dispose();
        }
        armature = factory.buildArmature(name);
        container.addChild(armature);
    }
}
