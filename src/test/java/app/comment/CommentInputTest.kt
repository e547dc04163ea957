/*
 * Drives the comments activity under Robolectric and checks its input, progress, backdrop and
 * stored file. The activity is built lazily on first view access, using whatever landscapeId holds
 * then. sendAndWait types, clicks send, checks the progress state, then drains the worker and main
 * loopers so the send finishes. The storage folder comes from a JVM system property that each test
 * sets and that is cleared after every test.
 */
package app.comment

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.comment.model.CommentsServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rs.lib.mp.ThreadPool
import yo.app.R
import yo.host.ui.landscape.comments.LandscapeCommentsActivity
import java.io.File

/** The comments screen (H2); `mvn -q -Dtest=CommentInputTest test` runs it. */
@RunWith(RobolectricTestRunner::class)
class CommentInputTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A var so a test can change the id before any view access creates the screen.
     */
    private var landscapeId = "com.yowindow.valley"
    private val screen by lazy {
        val intent = Intent(RuntimeEnvironment.getApplication(), LandscapeCommentsActivity::class.java)
            .putExtra(LandscapeCommentsActivity.EXTRA_LANDSCAPE_ID, landscapeId)
        Robolectric.buildActivity(LandscapeCommentsActivity::class.java, intent).setup().get()
    }
    private fun <T : View> view(id: Int): T = screen.findViewById<T>(id)!!
    private val input get() = view<EditText>(R.id.comment_input)
    private val send get() = view<View>(R.id.send_button)

    /**
     * System properties are shared by the whole JVM, so clearing this keeps one test's folder out
     * of the next.
     */
    @After fun clearSetting() { System.clearProperty(CommentsServer.DIR_SETTING) }

    private fun sendAndWait(text: String) {
        input.setText(text)
        send.performClick()
        assertTrue(view<View>(R.id.progress).isShown)
        assertFalse(send.isShown)
        // The worker looper is drained before the main one, so anything the worker posts back to
        // the main thread runs in the next step.
        shadowOf(ThreadPool.getExecutor().handler.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun sendIsEnabledOnlyForTextAndTheBackdropDimsWhileOpen() {
        assertTrue(view<View>(R.id.input_container).isShown)
        assertEquals(0x66000000, (view<View>(R.id.backdrop).background as ColorDrawable).color)
        // Whitespace-only text counts as empty, so send stays disabled.
        input.setText("   ")
        assertFalse(send.isEnabled)
        input.setText(" Nice ")
        assertTrue(send.isEnabled)
    }

    @Test fun sendingShowsProgressThenHidesTheInputAndStoresTheComment() {
        val dir = tmp.newFolder()
        System.setProperty(CommentsServer.DIR_SETTING, dir.path)
        sendAndWait("  Nice valley ")
        assertFalse(view<View>(R.id.input_container).isShown)
        assertEquals(0, (view<View>(R.id.backdrop).background as ColorDrawable).color)
        // The stored text is trimmed and ends in a newline: "  Nice valley " becomes "Nice
        // valley\n", in a file named after the landscape id plus ".txt".
        assertEquals("Nice valley\n", File(dir, "com.yowindow.valley.txt").readText())
    }

    @Test fun aCommentOnAPhotoLandscapeIsStoredUnderANameSafeFromItsId() {
        landscapeId = "https://landscapes.example.com/landscape/harbour42"
        val dir = tmp.newFolder()
        System.setProperty(CommentsServer.DIR_SETTING, dir.path)
        sendAndWait("Nice harbour")
        // The id is percent-encoded, with ':' as %3A and '/' as %2F, so the file name has no path
        // separators.
        assertEquals("Nice harbour\n", File(dir, "https%3A%2F%2Flandscapes.example.com%2Flandscape%2Fharbour42.txt").readText())
    }

    @Test fun aFailingSendShowsTheErrorToast() {
        // The folder setting points inside a plain file, so storing the comment fails and the
        // input stays open.
        System.setProperty(CommentsServer.DIR_SETTING, File(tmp.newFile(), "comments").path)
        sendAndWait("Nice")
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertTrue(view<View>(R.id.input_container).isShown)
    }
}
