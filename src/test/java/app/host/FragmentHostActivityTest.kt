/*
 * Checks a test subclass of FragmentHostActivity under Robolectric: when it creates its hosted
 * fragment, how it routes back presses, and how it reacts to a missing resource. The test classes
 * read their behaviour from companion-object flags that each test sets, and reset puts them back
 * afterwards because they are global.
 */
package app.host

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.core.StoreConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.lib.mp.AsyncResources
import shared.base.CompatGuard

class HostedFragment : Fragment(), FragmentBackHandler {
    override fun doBackPressed() = consumeBack
    override fun canRestore() = restorable

    companion object {
        var consumeBack = false
        var restorable = true
    }
}

/**
 * res is handed to the superclass constructor, so it must be replaced or readied before the
 * activity is built; created counts the doCreateFragment calls.
 */
class TestHostActivity : FragmentHostActivity<HostedFragment>(res, android.R.id.content) {
    override fun doCreate(savedInstanceState: Bundle?) {}
    override fun doCreateFragment(savedInstanceState: Bundle?) = HostedFragment().also { created++ }

    companion object {
        var res = AsyncResources()
        var created = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class FragmentHostActivityTest {
    private fun hosted(a: TestHostActivity) = a.supportFragmentManager.findFragmentById(android.R.id.content)

    /**
     * Also clears CompatGuard.missingResource, so a missing-resource state cannot leak into the
     * next test.
     */
    @After fun reset() {
        TestHostActivity.res = AsyncResources()
        TestHostActivity.created = 0
        HostedFragment.restorable = true
        HostedFragment.consumeBack = false
        CompatGuard.missingResource = null
    }

    @Test fun waitsForResourcesThenCreatesItsFragmentOnceAndReplacesOneThatCannotRestore() {
        val controller = Robolectric.buildActivity(TestHostActivity::class.java).setup()
        assertNull(hosted(controller.get()))
        // No fragment exists until the resources turn ready; idling the main looper lets the
        // creation that follows run.
        TestHostActivity.res.setReady()
        shadowOf(controller.get().mainLooper).idle()
        assertTrue(hosted(controller.get()) is HostedFragment)
        // The first recreate keeps the restorable fragment, leaving the count at 1. With
        // canRestore false, the second recreate builds a new one, so the count reaches 2 and the
        // instance differs.
        controller.recreate()
        assertEquals(1, TestHostActivity.created)
        HostedFragment.restorable = false
        val old = hosted(controller.get())
        controller.recreate()
        assertEquals(2, TestHostActivity.created)
        assertTrue(hosted(controller.get()) is HostedFragment)
        assertNotSame(old, hosted(controller.get()))
    }

    @Test fun backGoesToTheFragmentFirst() {
        TestHostActivity.res.setReady()
        val activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        HostedFragment.consumeBack = true
        // A consumed press leaves the activity running; an unconsumed one falls through to the
        // default back handling, which finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        HostedFragment.consumeBack = false
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test fun aMissingResourceShowsTheDialogWithTheStoreLink() {
        TestHostActivity.res.setReady()
        // Set before setup so the check during creation sees the missing resource: no fragment is
        // hosted and the dialog title carries its name.
        CompatGuard.missingResource = "drawable/sky"
        val activity = Robolectric.buildActivity(TestHostActivity::class.java).setup().get()
        assertNull(hosted(activity))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(":( drawable/sky", shadowOf(dialog).title)
        // The positive button opens the configured store URL with ACTION_VIEW, and the activity
        // finishes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(activity.mainLooper).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(StoreConfig.get().storeUrl, intent.dataString)
        assertTrue(activity.isFinishing)
    }
}
