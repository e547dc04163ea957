package base.core

import rs.lib.mp.Threads
import rs.lib.mp.thread.ThreadController

class TaskExecutors private constructor() {
    /**
     * The GL thread's controller, asked for from that thread (the calling thread's controller, or
     * the main one).
     */
    val glThreadController: ThreadController
        get() = Threads.currentOrMain()

    companion object {
        private val instance = TaskExecutors()

        fun get(): TaskExecutors = instance
    }
}
