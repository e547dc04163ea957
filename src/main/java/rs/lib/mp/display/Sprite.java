package rs.lib.mp.display;

import app.texture.Texture;

/**
 * A named image of an atlas: its texture, of the image's size, and the colour of its
 * placeholder when it has no picture.
 */
public class Sprite {
    public final String name;
    private final Texture texture;
    public final int color;

    public Sprite(String name, Texture texture, int color) {
        this.name = name;
        this.texture = texture;
        this.color = color;
    }

    public Texture getTexture() {
        return texture;
    }

    public float getWidth() {
        return texture.getWidth();
    }

    public float getHeight() {
        return texture.getHeight();
    }
}
