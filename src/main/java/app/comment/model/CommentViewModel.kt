package app.comment.model

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import rs.lib.mp.ThreadPool
import rs.lib.mp.Threads
import yo.host.ui.landscape.comments.model.LandscapeStatus
import java.io.IOException

/**
 * Posts comments to the comments server off the main thread. The status listener hears PROGRESS at
 * once, then SUCCESS or ERROR on the main thread.
 */
class CommentViewModel(application: Application) : AndroidViewModel(application) {
    private val server = CommentsServer(application)
    private var statusListener: ((LandscapeStatus) -> Unit)? = null

    fun setStatusListener(listener: ((LandscapeStatus) -> Unit)?) {
        statusListener = listener
    }

    fun sendComment(text: String, target: CommentTarget) {
        statusListener?.invoke(LandscapeStatus.PROGRESS)
        ThreadPool.getExecutor().post {
            val status = try {
                server.postComment(target, text)
                LandscapeStatus.SUCCESS
            } catch (e: IOException) {
                LandscapeStatus.ERROR
            }
            Threads.getMain().post { statusListener?.invoke(status) }
        }
    }
}
