/*
 * Fills a poster frame with a randomly chosen image when the part attaches. One of ten images is
 * picked, or the sixth when CloudTiming.debug is set. It is scaled to cover the "stub" image
 * inside the "container" child and shifted by a random horizontal offset. The container is then
 * clipped to the stub's bounds and the stub is replaced by the poster. The "snow", "body" and
 * "container" children are then tinted for distance 205, and retinted on full or light context
 * changes.
 */
package app.landscape.decor;

import rs.lib.mp.display.ClipRect;
import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;

import kit.core.CloudTiming;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.gl.stage.landscape.context.LandscapeContextDelta;

public class PosterPart extends LandscapePart {
    private float stubHeight;

    private ImageObject poster;

    private ClipRect clipRect = new ClipRect();

    public PosterPart(String name) {
        super(name);
    }

    private void update() {
        updateLight();
    }

    /**
     * "snow" is optional, but "body" and "container" are used without null checks.
     */
    private void updateLight() {
        DisplayObject snow = getContentContainer().getChildByNameOrNull("snow");
        if (snow != null) {
            float[] ct = snow.requestColorTransform();
            this.context.findColorTransform(ct, 205.0f, "snow");
            snow.applyColorTransform();
        }
        DisplayObject body = getContentContainer().getChildByNameOrNull("body");
        float[] ct2 = body.requestColorTransform();
        this.context.findColorTransform(ct2, 205.0f);
        body.applyColorTransform();
        DisplayObject container = getContentContainer().getChildByNameOrNull("container");
        float[] ct3 = container.requestColorTransform();
        this.context.findColorTransform(ct3, 205.0f, "light");
        container.applyColorTransform();
    }

    @Override
    protected void doAttach() {
        int left;
        // n falls in 0..9, so the key is "Poster1" to "Poster10". In debug mode left is 5, which
        // gives "Poster6".
        int n = (int) (Math.random() * 10.0d);
        if (CloudTiming.debug) {
            left = 5;
        } else {
            left = n;
        }
        String name = "Poster" + (left + 1);
        DisplayObjectContainer container = (DisplayObjectContainer) getContentContainer().getChildByNameOrNull("container");
        ImageObject stub = (ImageObject) container.getChildByNameOrNull("stub");
        this.poster = (ImageObject) buildDobForKey(name);
        // If no object is built for the key, the stub stays in place and no tint is applied on
        // attach.
        if (this.poster != null) {
            this.stubHeight = (float) stub.getHeight();
            // The scale is chosen so the poster covers the stub in both directions. Example: a
            // 100x50 stub and a 200x200 poster give 50/200 = 0.25, which is only 50 wide. Since
            // 100 > 50, the scale becomes 100/200 = 0.5, giving a 100x100 poster.
            float scale = this.stubHeight / this.poster.getHeight();
            if (((float) stub.getWidth()) > this.poster.getWidth() * scale) {
                scale = ((float) stub.getWidth()) / this.poster.getWidth();
            }
            this.poster.setScaleX(scale);
            this.poster.setScaleY(scale);
            DisplayObject displayObject = this.poster;
            // x is a random fraction, between 0 and minus the width difference, so a random
            // horizontal slice of the poster shows.
            double random = -Math.random();
            double width = (double) (this.poster.getWidth() - stub.getWidth());
            Double.isNaN(width);
            displayObject.setX((float) (random * width));
            // The poster is centred vertically on the stub.
            this.poster.setY((((float) stub.getHeight()) / 2.0f) - (this.poster.getHeight() / 2.0f));
            // The clip matches the stub's bounds, so any overflow of the poster is hidden.
            container.setClipRect(this.clipRect);
            this.clipRect.setX(0.0f);
            this.clipRect.setY(0.0f);
            this.clipRect.setWidth((float) stub.getWidth());
            this.clipRect.setHeight((float) stub.getHeight());
            // Index 0 places the poster beneath the container's other children.
            container.addChildAt(this.poster, 0);
            if (stub.parent != null) {
                container.removeChild(stub);
            }
            update();
        }
    }

    @Override
    protected void doDetach() {
    }

    @Override
    protected void doInit() {
        setDistance(205.0f);
    }

    @Override
    protected void doLandscapeContextChange(LandscapeContextDelta delta) {
        if (delta.all) {
            update();
        } else if (delta.light) {
            updateLight();
        }
    }
}
