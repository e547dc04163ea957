package yo.lib.gl.stage.sky.clouds;

import yo.lib.gl.stage.sky.ClassicSky;
import yo.lib.gl.stage.sky.SkyPartBox;

/**
 * The cloud layers of the sky, each as large as the box: horizon clouds behind the cumulus.
 */
public class CloudsBox extends SkyPartBox {
    public final CumulusCloudsBox cumulusClouds;

    public CloudsBox(ClassicSky sky) {
        super(sky);
        addChild(new HorizonCloudsBox(sky));
        cumulusClouds = new CumulusCloudsBox(sky);
        addChild(cumulusClouds);
    }

    @Override
    protected void doLayout() {
        layoutExpandChildren();
    }
}
