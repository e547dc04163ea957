package rs.lib.mp.display;

/**
 * Shows a sprite, as large as the sprite unless sized. Each of its four vertices (0 top left,
 * 1 top right, 2 bottom right, 3 bottom left) may have its own colour transform.
 */
public class ImageObject extends DisplayObject {
    private Sprite sprite;
    private final float[][] vertexColorTransforms = new float[4][];

    public ImageObject(Sprite sprite) {
        setSprite(sprite);
    }

    public Sprite getSprite() {
        return sprite;
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
        if (sprite != null) {
            width = sprite.getWidth();
            height = sprite.getHeight();
        }
    }

    /**
     * Copies the transform for the vertex (null clears it).
     */
    public void setVertexColorTransform(int vertex, float[] ct) {
        vertexColorTransforms[vertex] = ct == null ? null : ct.clone();
    }
}
