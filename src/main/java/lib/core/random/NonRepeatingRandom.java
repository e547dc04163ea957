package lib.core.random;

import java.util.ArrayDeque;
import java.util.Random;

/**
 * Random indices 0..n-1, none repeating any of the last `memory` (at most n-1) given.
 */
public class NonRepeatingRandom {
    private final int n;
    private final int memory;
    private final Random random;
    protected final ArrayDeque<Integer> recent = new ArrayDeque<>();

    public NonRepeatingRandom(int n, int memory) {
        this(n, memory, new Random());
    }

    protected NonRepeatingRandom(int n, int memory, Random random) {
        this.n = n;
        this.memory = Math.min(memory, n - 1);
        this.random = random;
    }

    public int next() {
        while (recent.size() > memory) recent.removeFirst();
        int k = random.nextInt(n - recent.size());
        // The k-th index not among the recent ones.
        int index = -1;
        while (k >= 0) {
            index++;
            if (!recent.contains(index)) k--;
        }
        recent.addLast(index);
        return index;
    }
}
