package kit.core.color.gradient;

/**
 * A gradient stop: rgb colour and alpha at a position on a 0..255 scale.
 */
public class CoverGradientStop {
    public int color;
    public float position;
    public float alpha;

    public CoverGradientStop(int color, float position) {
        this(color, position, 1f);
    }

    public CoverGradientStop(int color, float position, float alpha) {
        this.color = color;
        this.position = position;
        this.alpha = alpha;
    }

    @Override
    public String toString() {
        return "0x" + Integer.toHexString(color) + " at " + position + " alpha " + alpha;
    }
}
