// Stand-in for the crash-reporting service: a report and the values put before it are only
// logged (android.util.Log); nothing is sent.
package rs.lib.mp

import android.util.Log

class ErrorReporter private constructor() {
    companion object {
        private const val TAG = "ErrorReporter"
        private val params = LinkedHashMap<String, Any?>()

        @JvmField
        val instance: Companion = this

        @JvmStatic
        fun putString(key: String, value: String?) = put(key, value)

        @JvmStatic
        fun putInt(key: String, value: Int) = put(key, value)

        @JvmStatic
        fun putFloat(key: String, value: Float) = put(key, value)

        @JvmStatic
        fun setBoolean(key: String, value: Boolean) = put(key, value)

        @JvmStatic
        fun report(message: String) = report(IllegalStateException(message))

        @JvmStatic
        fun report(e: Throwable) {
            val text = synchronized(params) { params.toString().also { params.clear() } }
            Log.e(TAG, "report, params=$text", e)
        }

        private fun put(key: String, value: Any?) {
            synchronized(params) { params[key] = value }
        }
    }
}
