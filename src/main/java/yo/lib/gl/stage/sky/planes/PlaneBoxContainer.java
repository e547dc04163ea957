/*
 * Lays out child 0, which must be a PlaneBox or the cast fails, with setBounds(0, h, w, h), where
 * w is its width and h is 80% of its height.
 */
package yo.lib.gl.stage.sky.planes;

import yo.lib.gl.stage.sky.Sky;
import yo.lib.gl.stage.sky.SkyPartBox;

public class PlaneBoxContainer extends SkyPartBox {
    public PlaneBoxContainer(Sky sky) {
        super(sky);
    }

    @Override
    protected void doLayout() {
        PlaneBox planeBox = (PlaneBox) getChildAt(0);
        float w = getWidth();
        float h = getHeight() * 0.8f;
        planeBox.setBounds(0.0f, h, w, h);
    }
}
