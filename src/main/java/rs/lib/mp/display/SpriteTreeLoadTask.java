package rs.lib.mp.display;

import rs.lib.mp.pixi.AtlasLoadTask;

/**
 * Loads the sprite tree at a path (see AtlasSource and src/main/assets/README.md): its atlas,
 * then its symbols. {@link #spriteTree} holds it once loaded.
 */
public class SpriteTreeLoadTask extends AtlasLoadTask {
    public SpriteTree spriteTree;

    public SpriteTreeLoadTask(Renderer renderer, String path, int filter) {
        super(renderer, path, filter);
        setName("SpriteTreeLoadTask " + path);
    }

    @Override
    protected void doLoaded(AtlasSource source) {
        spriteTree = new SpriteTree(atlas, source.getJson().optJSONObject("symbols"));
    }
}
