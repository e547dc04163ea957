/*
 * Gives typed access to the comment input's views by id under the root group, and looks each one
 * up again on every call instead of caching it.
 */
package app.comment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import yo.app.R
import yo.host.ui.location.organizer.view.EditTextWithBackListener

/**
 * The comment input's views inside the layout that its parent gives (R.layout.landscape_comments).
 */
class CommentInputBinding(private val root: ViewGroup) {
    /**
     * The !! throws NullPointerException when root holds no view with this id, so every accessor
     * needs the layout to contain its view.
     */
    fun commentInput(): EditTextWithBackListener = root.findViewById<EditTextWithBackListener>(R.id.comment_input)!!
    fun progress(): View = root.findViewById<View>(R.id.progress)!!
    fun backdrop(): View = root.findViewById<View>(R.id.backdrop)!!
    fun sendButton(): View = root.findViewById<View>(R.id.send_button)!!
    fun inputContainer(): View = root.findViewById<View>(R.id.input_container)!!
    fun replyToText(): TextView = root.findViewById<TextView>(R.id.reply_to_text)!!
    fun replyToLabel(): View = root.findViewById<View>(R.id.reply_to_label)!!
}
