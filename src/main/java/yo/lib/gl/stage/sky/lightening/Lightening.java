/*
 * Wraps the given image in a display container, adding it as a child at construction and handing
 * it back through getBody.
 */
package yo.lib.gl.stage.sky.lightening;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

public final class Lightening extends DisplayObjectContainer {
    private final ImageObject body;

    public Lightening(ImageObject body) {
        super();
        this.body = body;
        addChild(body);
    }

    public final ImageObject getBody() {
        return this.body;
    }
}
