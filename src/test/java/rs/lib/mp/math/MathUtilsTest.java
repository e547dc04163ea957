package rs.lib.mp.math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MathUtilsTest {

    @Test
    public void mapClampsToTheTargetRange() {
        assertEquals(0.5f, MathUtils.map(7.5f, 5, 10, 0, 1), 1e-6f);
        assertEquals(0f, MathUtils.map(2f, 5, 10, 0, 1), 0f);
        assertEquals(1f, MathUtils.map(20f, 5, 10, 0, 1), 0f);
        // A falling target range (the sun glow's air occlusion) clamps too.
        assertEquals(1f, MathUtils.map(100f, 180, 255, 1, 0), 0f);
        assertEquals(0f, MathUtils.map(300f, 180, 255, 1, 0), 0f);
    }
}
