package rs.lib.mp.display;

/**
 * A frame animation: its frames shown one at a time, moved by {@link #gotoFrame(int)} (or a
 * SpritePlayer).
 */
public class MovieClip extends MultiFrameImage {
    public MovieClip(Sprite[] frames) {
        super(frames);
    }

    public void gotoFrame(int frame) {
        setFrame(frame);
    }
}
