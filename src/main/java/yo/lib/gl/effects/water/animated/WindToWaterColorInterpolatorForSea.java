package yo.lib.gl.effects.water.animated;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

/**
 * The colour of sea water by wind speed (m/s): calm blue, darker and greyer as the wind rises.
 */
public class WindToWaterColorInterpolatorForSea extends ColorInterpolator {
    public WindToWaterColorInterpolatorForSea() {
        super(new KeyPoint[]{
                new KeyPoint(0, 0x3c78a8),
                new KeyPoint(5, 0x2f6490),
                new KeyPoint(10, 0x4a6878),
                new KeyPoint(15, 0x70828c)
        });
    }
}
