package rs.lib.mp

import kit.core.CloudTiming

object LibraryInfo {
    /** The recent log lines, for error messages. */
    val log: String get() = CloudTiming.getLogText()
}
