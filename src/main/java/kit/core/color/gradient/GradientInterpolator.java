package kit.core.color.gradient;

import java.util.ArrayList;
import java.util.List;

import engine.core.Interpolator;
import kit.core.KeyPoint;
import rs.lib.mp.color.ColorUtils;

/**
 * Keys are ArrayList&lt;CoverGradientStop&gt;. Two gradients blend stop by stop, paired by index;
 * the shorter one repeats its last stop, so the result has as many stops as the longer.
 */
public class GradientInterpolator extends Interpolator {
    public GradientInterpolator(KeyPoint[] points) {
        super(points);
    }

    /**
     * A fresh list of fresh stops, free to change.
     */
    @SuppressWarnings("unchecked")
    public Object getCopy(float x) {
        List<CoverGradientStop> stops = (List<CoverGradientStop>) get(x);
        ArrayList<CoverGradientStop> result = new ArrayList<>(stops.size());
        for (CoverGradientStop s : stops) {
            result.add(new CoverGradientStop(s.color, s.position, s.alpha));
        }
        return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object interpolate(Object a, Object b, float t) {
        List<CoverGradientStop> ga = (List<CoverGradientStop>) a;
        List<CoverGradientStop> gb = (List<CoverGradientStop>) b;
        int n = Math.max(ga.size(), gb.size());
        ArrayList<CoverGradientStop> result = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            CoverGradientStop sa = ga.get(Math.min(i, ga.size() - 1));
            CoverGradientStop sb = gb.get(Math.min(i, gb.size() - 1));
            result.add(new CoverGradientStop(ColorUtils.mix(sa.color, sb.color, t),
                    sa.position + (sb.position - sa.position) * t,
                    sa.alpha + (sb.alpha - sa.alpha) * t));
        }
        return result;
    }
}
