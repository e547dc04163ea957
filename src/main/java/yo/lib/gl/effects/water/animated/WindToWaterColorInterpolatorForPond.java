package yo.lib.gl.effects.water.animated;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

/**
 * The colour of pond water by wind speed (m/s): dark green, greyer as the wind rises.
 */
public class WindToWaterColorInterpolatorForPond extends ColorInterpolator {
    public WindToWaterColorInterpolatorForPond() {
        super(new KeyPoint[]{
                new KeyPoint(0, 0x3e6450),
                new KeyPoint(5, 0x375a48),
                new KeyPoint(10, 0x4c5e54),
                new KeyPoint(15, 0x646e68)
        });
    }
}
