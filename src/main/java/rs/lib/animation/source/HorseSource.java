package rs.lib.animation.source;

import java.util.ArrayList;
import java.util.List;

import rs.lib.mp.display.MovieClip;
import rs.lib.mp.display.Sprite;
import rs.lib.mp.display.TextureAtlas;

/**
 * The animations of one animal from its atlas: the frames whose names start with each of the
 * clip names. acquireMcSet() makes a new set of clips (in that order) for one animal.
 */
public class HorseSource {
    public interface Callback {
        void onReady(HorseSource source);
    }

    private final TextureAtlas atlas;
    private final String[] clipNames;

    public HorseSource(TextureAtlas atlas, String[] clipNames) {
        this.atlas = atlas;
        this.clipNames = clipNames;
    }

    /**
     * Null when the atlas lacks frames of a clip.
     */
    public List<MovieClip> acquireMcSet() {
        ArrayList<MovieClip> set = new ArrayList<>();
        for (String name : clipNames) {
            Sprite[] frames = atlas.findSprites(name);
            if (frames.length == 0) return null;
            MovieClip clip = new MovieClip(frames);
            clip.name = name;
            set.add(clip);
        }
        return set;
    }

    /**
     * A set's clips go with the animal's display object, so giving one back frees nothing more.
     */
    public void releaseMcSet() {
    }

    public void dispose() {
    }
}
