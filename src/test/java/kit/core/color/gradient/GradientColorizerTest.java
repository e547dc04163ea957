/*
 * Checks GradientColorizer.colorize. Between two stops it interpolates colour channels and alpha
 * by position, and outside them it holds the nearest end stop. With a null output it still returns
 * a result, and with no stops it returns null.
 */
package kit.core.color.gradient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import kit.core.color.ArgbColor;

public class GradientColorizerTest {

    @Test
    public void samplesColourAndAlphaBetweenStopsAndHoldsPastTheEnds() {
        ArrayList<CoverGradientStop> stops = new ArrayList<>(Arrays.asList(
                new CoverGradientStop(0x000000, 100f, 0f),
                new CoverGradientStop(0xFF8040, 200f, 1f)));
        ArgbColor out = new ArgbColor();
        GradientColorizer.colorize(stops, 150f, out);
        // At 150, halfway from 100 to 200, each channel goes half way: FF to 80 (127.5 rounded
        // up), 80 to 40 and 40 to 20, while alpha goes from 0 to 0.5.
        assertEquals(0x804020, out.color);
        assertEquals(0.5f, out.alpha, 1e-6f);
        GradientColorizer.colorize(stops, 0f, out);
        assertEquals(0x000000, out.color);
        assertEquals(0f, out.alpha, 0f);
        assertEquals(0xFF8040, GradientColorizer.colorize(stops, 255f, null).color);
        assertNull(GradientColorizer.colorize(new ArrayList<>(), 10f, out));
    }
}
