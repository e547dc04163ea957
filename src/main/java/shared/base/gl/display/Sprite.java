package shared.base.gl.display;

import rs.lib.mp.display.DisplayObjectContainer;

/**
 * A thing of the scene shown by its content container (a built symbol), which flipX mirrors.
 * World coordinates are those of the parent it flies in.
 */
public class Sprite extends DisplayObjectContainer {
    private final DisplayObjectContainer container;

    public Sprite(DisplayObjectContainer container) {
        this.container = container;
        addChild(container);
    }

    public DisplayObjectContainer getContainer() {
        return container;
    }

    public void setFlipX(boolean flip) {
        container.setScaleX(Math.abs(container.getScaleX()) * (flip ? -1 : 1));
    }

    public void setWorldX(float x) {
        setX(x);
    }

    public void setWorldY(float y) {
        setY(y);
    }
}
