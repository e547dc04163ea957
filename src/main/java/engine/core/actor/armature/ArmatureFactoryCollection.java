/*
 * Keeps armature factories by name, together with the sprite tree they build from. Factories are
 * added only from within the package. getFactory throws on an unknown name rather than returning
 * null. A later add with the same name replaces the earlier factory.
 */
package engine.core.actor.armature;

import java.util.HashMap;

import rs.lib.mp.display.SpriteTree;

/**
 * Armature factories by name, building their armatures from one sprite tree (set once loaded).
 */
public class ArmatureFactoryCollection {
    private final HashMap<String, ArmatureFactory> factories = new HashMap<>();
    private SpriteTree spriteTree;

    public SpriteTree getSpriteTree() {
        return spriteTree;
    }

    public void setSpriteTree(SpriteTree spriteTree) {
        this.spriteTree = spriteTree;
    }

    public ArmatureFactory getFactory(String name) {
        ArmatureFactory f = factories.get(name);
        if (f == null) {
            throw new IllegalArgumentException("no armature factory \"" + name + "\"");
        }
        return f;
    }

    void add(ArmatureFactory factory) {
        factories.put(factory.name, factory);
    }
}
