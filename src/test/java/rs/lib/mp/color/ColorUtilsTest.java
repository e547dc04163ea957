/*
 * Checks ColorUtils' HSL conversions and per-channel mixing on packed 0xRRGGBB ints, with Hsl as
 * the holder that rgbToHsl fills and hslToRgb reads.
 */
package rs.lib.mp.color;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import core.lib.color.Hsl;

public class ColorUtilsTest {

    @Test
    public void hslRoundTrip() {
        Hsl hsl = new Hsl();
        for (int rgb : new int[]{0x000000, 0xFFFFFF, 0x808080, 0xFF0000, 0x3A7F1C, 0xF59363, 0x1D3F6E}) {
            // Each sample goes to HSL in the shared holder and back, and must come back exactly;
            // the hex string labels any failing colour.
            assertEquals(Integer.toHexString(rgb), rgb, ColorUtils.hslToRgb(ColorUtils.rgbToHsl(rgb, hsl)));
        }
        ColorUtils.rgbToHsl(0xFF0000, hsl);
        assertEquals(0.5f, hsl.getLightness(), 1e-6f);
        assertEquals(1f, hsl.getSaturation(), 1e-6f);
        // Lightness raised, saturation dropped: the snow light of LandscapeContext.
        hsl.setLightness(1f);
        // Lightness 1 gives white whatever the hue and saturation are.
        assertEquals(0xFFFFFF, ColorUtils.hslToRgb(hsl));
    }

    @Test
    public void mixesPerChannel() {
        assertEquals(0x808000, ColorUtils.mix(0xFF0000, 0x00FF00, 0.5f));
        assertEquals(0x102030, ColorUtils.blend(0x102030, 0f, 0xFFFFFF));
        assertEquals(0xFFFFFF, ColorUtils.blend(0x102030, 1f, 0xFFFFFF));
        // Channels multiply as fractions of FF: FF×80/FF = 80, 80×80/FF ≈ 40 and 40×80/FF ≈ 20.
        assertEquals(0x804020, ColorUtils.multiply(0xFF8040, 0x808080));
        // The cover's top byte, 0x80, acts as its alpha, so half-strength white over black gives
        // mid grey.
        assertEquals(0x808080, ColorUtils.applyCover(0x000000, 0x80FFFFFF));
    }
}
