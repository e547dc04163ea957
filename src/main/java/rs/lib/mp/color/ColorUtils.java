package rs.lib.mp.color;

import core.lib.color.Hsl;

/**
 * Colour maths on 24-bit rgb ints (alpha in bits 24-31 only where a method says argb).
 */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Perceived luminance 0..1 (Rec. 601 weights).
     */
    public static float luminance(int rgb) {
        return (0.299f * (0xff & (rgb >> 16)) + 0.587f * (0xff & (rgb >> 8)) + 0.114f * (0xff & rgb)) / 255f;
    }

    /**
     * Brightness 0..1: the strongest channel.
     */
    public static float brightness(int rgb) {
        return Math.max(0xff & (rgb >> 16), Math.max(0xff & (rgb >> 8), 0xff & rgb)) / 255f;
    }

    /**
     * Scales every channel by k, so white at k 0.5 gives 0x808080.
     */
    public static int adjustBrightness(int rgb, float k) {
        return channel(rgb >> 16, k) << 16 | channel(rgb >> 8, k) << 8 | channel(rgb, k);
    }

    private static int channel(int c, float k) {
        return Math.max(0, Math.min(255, Math.round((0xff & c) * k)));
    }

    /**
     * Per-channel product, white being the identity.
     */
    public static int multiply(int a, int b) {
        int r = (0xff & (a >> 16)) * (0xff & (b >> 16)) / 255;
        int g = (0xff & (a >> 8)) * (0xff & (b >> 8)) / 255;
        int bl = (0xff & a) * (0xff & b) / 255;
        return r << 16 | g << 8 | bl;
    }

    /**
     * Per-channel linear mix: a at t 0, b at t 1.
     */
    public static int mix(int a, int b, float t) {
        int r = lerp(a >> 16, b >> 16, t);
        int g = lerp(a >> 8, b >> 8, t);
        int bl = lerp(a, b, t);
        return r << 16 | g << 8 | bl;
    }

    private static int lerp(int a, int b, float t) {
        a &= 0xff;
        b &= 0xff;
        return Math.round(a + (b - a) * t);
    }

    /**
     * The same mix with the weight between the colours: a moves toward b by t.
     */
    public static int blend(int a, float t, int b) {
        return mix(a, b, t);
    }

    /**
     * Covers rgb with the rgb of an argb cover, as much as its alpha says.
     */
    public static int applyCover(int rgb, int cover) {
        return mix(rgb, cover & 0xffffff, (0xff & (cover >>> 24)) / 255f);
    }

    /**
     * The argb int of rgb with alpha 0..1.
     */
    public static int applyAlpha(int rgb, float alpha) {
        return Math.round(alpha * 255) << 24 | (rgb & 0xffffff);
    }

    public static Hsl rgbToHsl(int rgb, Hsl out) {
        if (out == null) out = new Hsl();
        float r = (0xff & (rgb >> 16)) / 255f;
        float g = (0xff & (rgb >> 8)) / 255f;
        float b = (0xff & rgb) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float l = (max + min) / 2;
        float h = 0;
        float s = 0;
        float d = max - min;
        if (d != 0) {
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            if (max == r) h = (g - b) / d + (g < b ? 6 : 0);
            else if (max == g) h = (b - r) / d + 2;
            else h = (r - g) / d + 4;
            h /= 6;
        }
        out.setHue(h);
        out.setSaturation(s);
        out.setLightness(l);
        return out;
    }

    public static int hslToRgb(Hsl hsl) {
        float h = hsl.getHue();
        float s = hsl.getSaturation();
        float l = hsl.getLightness();
        float r = l;
        float g = l;
        float b = l;
        if (s != 0) {
            float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
            float p = 2 * l - q;
            r = hueToChannel(p, q, h + 1 / 3f);
            g = hueToChannel(p, q, h);
            b = hueToChannel(p, q, h - 1 / 3f);
        }
        return Math.round(r * 255) << 16 | Math.round(g * 255) << 8 | Math.round(b * 255);
    }

    private static float hueToChannel(float p, float q, float t) {
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1 / 6f) return p + (q - p) * 6 * t;
        if (t < 1 / 2f) return q;
        if (t < 2 / 3f) return p + (q - p) * (2 / 3f - t) * 6;
        return p;
    }
}
