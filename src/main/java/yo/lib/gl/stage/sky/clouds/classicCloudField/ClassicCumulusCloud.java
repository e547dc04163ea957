package yo.lib.gl.stage.sky.clouds.classicCloudField;

import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.ImageObject;
import rs.lib.mp.display.Sprite;

/**
 * One cumulus cloud of a ClassicCloudField: its image sized for its distance z, its drift speed
 * (pixels per second) and the Amelie overlay it may carry. x is its left edge.
 */
public class ClassicCumulusCloud extends DisplayObjectContainer {
    public final ImageObject image;
    final float z;
    float speed;
    private AmelieCloud amelieCloud;

    ClassicCumulusCloud(Sprite sprite, float z, float scale) {
        this.z = z;
        image = new ImageObject(sprite);
        image.setSize(sprite.getWidth() * scale, sprite.getHeight() * scale);
        addChild(image);
    }

    public float getSpeed() {
        return speed;
    }

    public AmelieCloud getAmelieCloud() {
        return amelieCloud;
    }

    public void setAmelieCloud(AmelieCloud amelieCloud) {
        this.amelieCloud = amelieCloud;
    }
}
