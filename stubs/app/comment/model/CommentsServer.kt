// Stand-in for the comments server: a posted comment is appended, one line each, to
// <landscape id, URL-encoded>.txt (a photo landscape's id holds '/' and ':') in the folder that
// the system property "comments.dir" names (by default comments/ in the app's files folder).
// Nothing is sent.
package app.comment.model

import android.content.Context
import java.io.File
import java.io.IOException
import java.net.URLEncoder

class CommentsServer(private val context: Context) {
    @Throws(IOException::class)
    fun postComment(target: CommentTarget, text: String) {
        val dir = File(System.getProperty(DIR_SETTING) ?: File(context.filesDir, "comments").path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create $dir")
        File(dir, URLEncoder.encode(target.landscapeId, "UTF-8") + ".txt").appendText(text + "\n")
    }

    companion object {
        const val DIR_SETTING = "comments.dir"
    }
}
