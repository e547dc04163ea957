package yo.lib.gl.effects.water.animated;

import kit.core.KeyPoint;
import kit.core.color.ColorInterpolator;

/**
 * The colour of river water by wind speed (m/s): green-brown, greyer as the wind rises.
 */
public class WindToWaterColorInterpolatorForRiver extends ColorInterpolator {
    public WindToWaterColorInterpolatorForRiver() {
        super(new KeyPoint[]{
                new KeyPoint(0, 0x4a6a58),
                new KeyPoint(5, 0x41604f),
                new KeyPoint(10, 0x56665c),
                new KeyPoint(15, 0x6c7670)
        });
    }
}
