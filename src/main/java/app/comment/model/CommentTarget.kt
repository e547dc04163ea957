package app.comment.model

/**
 * What a comment is about: the landscape of that id.
 */
data class CommentTarget(val landscapeId: String)
