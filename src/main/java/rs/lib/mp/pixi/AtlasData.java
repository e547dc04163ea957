package rs.lib.mp.pixi;

import rs.lib.mp.display.TextureAtlas;

/**
 * What an AtlasTask loaded: the atlas.
 */
public class AtlasData {
    public final TextureAtlas atlas;

    public AtlasData(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public void dispose() {
        atlas.dispose();
    }
}
