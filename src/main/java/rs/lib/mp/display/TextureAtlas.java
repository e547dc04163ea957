package rs.lib.mp.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * Named sprites, loaded together (see AtlasSource for the asset format).
 */
public class TextureAtlas {
    private final LinkedHashMap<String, Sprite> sprites = new LinkedHashMap<>();

    public void add(Sprite sprite) {
        sprites.put(sprite.name, sprite);
    }

    /**
     * The sprite with the name; throws when there is none.
     */
    public Sprite getTexture(String name) {
        Sprite sprite = sprites.get(name);
        if (sprite == null) {
            throw new IllegalStateException("sprite \"" + name + "\" is missing in the atlas");
        }
        return sprite;
    }

    /**
     * The sprite with the name, or null.
     */
    public Sprite findTexture(String name) {
        return sprites.get(name);
    }

    /**
     * The sprites whose names start with the prefix, in name order (the frames "bird01",
     * "bird02" ... of "bird").
     */
    public Sprite[] findSprites(String prefix) {
        ArrayList<String> names = new ArrayList<>();
        for (String name : sprites.keySet()) {
            if (name.startsWith(prefix)) {
                names.add(name);
            }
        }
        Collections.sort(names);
        Sprite[] result = new Sprite[names.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sprites.get(names.get(i));
        }
        return result;
    }

    /**
     * Releases the textures.
     */
    public void dispose() {
        for (Sprite sprite : sprites.values()) {
            sprite.getTexture().dispose();
        }
        sprites.clear();
    }
}
