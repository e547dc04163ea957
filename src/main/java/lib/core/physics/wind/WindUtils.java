package lib.core.physics.wind;

public final class WindUtils {
    private WindUtils() {
    }

    /**
     * Force on a wind stick: 1.2 |v|^1.5 with the sign of v, none below minSpeed (m/s).
     */
    public static float computeForce(float speed, float minSpeed) {
        float v = Math.abs(speed);
        if (v < minSpeed) return 0;
        return Math.signum(speed) * (float) (1.2 * Math.pow(v, 1.5));
    }
}
