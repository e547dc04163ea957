/*
 * Draws the sun as two centred images from the atlas: a body and a crown. The pivots sit at each
 * image's centre, so the position set on this container is the sun's centre. SunBox tints both
 * images and scales the crown separately.
 */
package yo.lib.gl.stage.sky.space;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.TextureAtlas;

public class Sun extends DisplayObjectContainer {
    private ImageObject myBody;
    private ImageObject myCrown;

    public Sun(TextureAtlas atlas) {
        name = "Sun";
        myBody = new ImageObject(atlas.getTexture("moon_back"));
		myBody.setPivotX(myBody.getWidth()/2);
		myBody.setPivotY(myBody.getHeight()/2);
		myBody.setScaleX(1);
		myBody.setScaleY(1);
		// The crown is added after the body, so it comes later in child order.
		Sun.this.addChild(myBody);
		myCrown = new ImageObject(atlas.getTexture("crown"));
        myCrown.setPivotX(myCrown.getWidth()/2);
		myCrown.setPivotY(myCrown.getHeight()/2);
		myCrown.setScaleX(1);
		myCrown.setScaleX(1);
		Sun.this.addChild(myCrown);
    }

    public ImageObject getBody() {
        return myBody;
    }

    public ImageObject getCrown() {
        return myCrown;
    }
}
