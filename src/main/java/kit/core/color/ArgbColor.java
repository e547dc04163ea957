/*
 * Mutable colour pair that GradientColorizer.colorize fills in place.
 */
package kit.core.color;

/**
 * A 24-bit rgb colour with a separate alpha (0..1).
 */
public class ArgbColor {
    public int color;
    public float alpha;

    public ArgbColor() {
        // Defaults to black, fully opaque.
        this(0, 1f);
    }

    public ArgbColor(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        // The hex drops leading zeros, so 0x00ff00 prints as ff00.
        return "ArgbColor(0x" + Integer.toHexString(color) + ", " + alpha + ")";
    }
}
