package kit.base.random;

import java.util.Random;

import lib.core.random.NonRepeatingRandom;

/**
 * Seeded indices 0..n-1 in rounds of `length` picks; within a round none repeats any of the last
 * `memory`. IndexRandom(n, n, n, seed) gives a fresh permutation of 0..n-1 per round.
 */
public class IndexRandom extends NonRepeatingRandom {
    private final int length;
    private int count;

    public IndexRandom(int n, int length, int memory, float seed) {
        super(n, memory, new Random(Float.floatToIntBits(seed)));
        this.length = length;
    }

    @Override
    public int next() {
        if (count == length) {
            count = 0;
            recent.clear();
        }
        count++;
        return super.next();
    }
}
