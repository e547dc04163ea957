package rs.lib.animation.source;

import java.util.ArrayList;

import rs.lib.mp.display.MovieClip;
import rs.lib.mp.display.TextureAtlas;

/**
 * The animations of one animal from its atlas: a set is a walk clip (sprites "walk...") and a
 * grazing clip (sprites "graze..."), new for each animal that acquires one.
 */
public class HorseSource {
    public interface Callback {
        void onReady(HorseSource source);
    }

    private final TextureAtlas atlas;
    private int acquired;

    public HorseSource(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    public ArrayList<MovieClip> acquireMcSet() {
        ArrayList<MovieClip> set = new ArrayList<>();
        set.add(new MovieClip(atlas.findSprites("walk")));
        set.add(new MovieClip(atlas.findSprites("graze")));
        acquired++;
        return set;
    }

    public void releaseMcSet() {
        acquired--;
    }

    public int getAcquiredCount() {
        return acquired;
    }

    public void dispose() {
    }
}
