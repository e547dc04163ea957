/*
 * Keeps an array of sprites and shows the one at the current index by passing it to the image's
 * sprite.
 */
package rs.lib.mp.display;

/**
 * An image showing one of its frames.
 */
public class MultiFrameImage extends ImageObject {
    private final Sprite[] frames;
    private int frame;

    public MultiFrameImage(Sprite[] frames) {
        // Needs at least one sprite; frame 0 is shown first, matching the field's default of 0.
        super(frames[0]);
        this.frames = frames;
    }

    public Sprite[] getFrames() {
        return frames;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        setSprite(frames[frame]);
    }
}
