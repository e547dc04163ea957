package rs.lib.mp.display;

/**
 * Shows one clip of a set of sprites at a time.
 */
public class ClipSet extends DisplayObjectContainer {
    private final Sprite[] clips;
    private final ImageObject image;

    public ClipSet(Sprite[] clips) {
        this.clips = clips;
        image = new ImageObject(clips[0]);
        addChild(image);
    }

    public Sprite[] getClips() {
        return clips;
    }

    public void selectClip(int index) {
        image.setSprite(clips[index]);
    }
}
