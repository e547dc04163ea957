// Stand-in for the crash-reporting service: hands over to ErrorReporter, which only logs.
package rs.lib.mp

object CrashReporter {
    fun setString(key: String, value: String?) = ErrorReporter.putString(key, value)

    fun reportException(e: Throwable) = ErrorReporter.report(e)
}
