/*
 * Adds a tagged fragment to a started activity, removes it through removeFragmentWithTag, and
 * checks the tag no longer resolves.
 */
package app.fragment

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentRemovalTest {
    @Test fun removesTheTaggedFragment() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        fm.beginTransaction().add(Fragment(), "t").commitNow()
        FragmentRemovalKt.removeFragmentWithTag(fm, "t")
        // Drains queued main-looper work, so a removal that was committed asynchronously has taken
        // effect before the lookup.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(fm.findFragmentByTag("t"))
    }
}
