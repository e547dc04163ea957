/*
 * Checks that a seeded IndexRandom gives six distinct values in each round of six draws, including
 * the second round. A new instance built with the same arguments repeats the first round, and two
 * SeededRandoms with equal seeds give the same first float.
 */
package kit.base.random;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

public class IndexRandomTest {

    private static List<Integer> round(IndexRandom r, int n) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < n; i++) order.add(r.next());
        return order;
    }

    @Test
    public void givesASeededPermutationPerRound() {
        IndexRandom r = new IndexRandom(6, 6, 6, 0.4225f);
        List<Integer> first = round(r, 6);
        assertEquals(6, new HashSet<>(first).size());
        assertEquals(6, new HashSet<>(round(r, 6)).size());
        assertEquals(first, round(new IndexRandom(6, 6, 6, 0.4225f), 6));
        assertEquals(new SeededRandom(3f).nextFloat(), new SeededRandom(3f).nextFloat(), 0f);
    }
}
