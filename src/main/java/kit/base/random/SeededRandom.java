package kit.base.random;

import java.util.Random;

/**
 * The same seed gives the same sequence.
 */
public class SeededRandom {
    private final Random random;

    public SeededRandom(float seed) {
        random = new Random(Float.floatToIntBits(seed));
    }

    /**
     * Next value in [0, 1).
     */
    public float nextFloat() {
        return random.nextFloat();
    }
}
