package kit.core

import android.util.Log

/**
 * The engine's diagnostics log and timing flags. Keeps the last lines it logged, so that a
 * report (a stuck wait screen, a failed load) can carry them. [timeScale] divides animation time.
 */
object CloudTiming {
    private const val TAG = "CloudTiming"
    private const val MAX_LINES = 100
    private val lines = ArrayDeque<String>()

    @JvmField var timeScale = 1f
    @JvmField var frameRate = 30f
    @JvmField var paused = false
    @JvmField var debug = false
    @JvmField var testMode = false
    @JvmField var enabled = false
    @JvmField var isPreserveEglContext = false
    @JvmField var isKeepSurfaceOnPause = false

    /** The recent log lines, oldest first. */
    val log: String get() = getLogText()

    @JvmStatic
    fun getLogText(): String = synchronized(lines) { lines.joinToString("\n") }

    @JvmStatic
    fun log(message: String) = add(Log.INFO, message)

    @JvmStatic
    fun logDetails(message: String, details: String) = add(Log.INFO, "$message, $details")

    @JvmStatic
    fun logWarning(message: String) = add(Log.WARN, message)

    @JvmStatic
    fun logError(message: String) = add(Log.ERROR, message)

    @JvmStatic
    fun reportError(message: String, details: String) = add(Log.ERROR, "$message\n$details")

    @JvmStatic
    fun reportError(e: Throwable) = add(Log.ERROR, Log.getStackTraceString(e))

    private fun add(priority: Int, message: String) {
        synchronized(lines) {
            if (lines.size == MAX_LINES) lines.removeFirst()
            lines.addLast(message)
        }
        Log.println(priority, TAG, message)
    }
}
