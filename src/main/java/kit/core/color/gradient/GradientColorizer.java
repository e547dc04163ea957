package kit.core.color.gradient;

import java.util.List;

import kit.core.color.ArgbColor;
import rs.lib.mp.color.ColorUtils;

public final class GradientColorizer {
    private GradientColorizer() {
    }

    /**
     * The colour and alpha of the stops at position, mixed between the stops around it and held
     * past the first and last. Fills out (a new one if null); null only for no stops.
     */
    public static ArgbColor colorize(List<? extends CoverGradientStop> stops, float position, ArgbColor out) {
        int n = stops.size();
        if (n == 0) return null;
        if (out == null) out = new ArgbColor();
        CoverGradientStop a = stops.get(0);
        CoverGradientStop b = a;
        for (int i = 0; i < n; i++) {
            b = stops.get(i);
            if (position <= b.position) break;
            a = b;
        }
        float t = b.position > a.position ? (position - a.position) / (b.position - a.position) : 1f;
        t = Math.max(0f, Math.min(1f, t));
        out.color = ColorUtils.mix(a.color, b.color, t);
        out.alpha = a.alpha + (b.alpha - a.alpha) * t;
        return out;
    }
}
