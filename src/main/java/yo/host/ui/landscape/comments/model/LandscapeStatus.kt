package yo.host.ui.landscape.comments.model

/**
 * The state of a request to the comments server.
 */
enum class LandscapeStatus { PROGRESS, SUCCESS, ERROR }
