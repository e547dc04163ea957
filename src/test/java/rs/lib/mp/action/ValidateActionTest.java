/*
 * Checks that ValidateAction coalesces invalidations. Any number of invalidate calls run the
 * callback once, when the main looper idles. validateNow runs a pending validation at once and
 * leaves nothing queued; with nothing pending, it runs nothing.
 */
package rs.lib.mp.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidateActionTest {
    @Test
    public void validatesOnceForManyInvalidations() {
        int[] runs = new int[1];
        ValidateAction action = new ValidateAction(() -> runs[0]++, "test");
        action.invalidate();
        action.invalidate();
        action.invalidate();
        assertEquals(0, runs[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, runs[0]);

        action.invalidate();
        action.validateNow();
        assertEquals(2, runs[0]);
        shadowOf(Looper.getMainLooper()).idle();
        action.validateNow();
        assertEquals(2, runs[0]);
    }
}
