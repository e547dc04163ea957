package rs.lib.mp.queue

import rs.lib.mp.Threads
import rs.lib.mp.thread.ThreadController

/**
 * The loading queue of a thread: loads are made and run on the thread that has it.
 */
class LoadingQueue private constructor(private val thread: ThreadController) {
    /**
     * Throws unless called on the queue's thread.
     */
    fun check() {
        thread.checkThread()
    }

    companion object {
        /**
         * The queue of the calling thread; throws when the thread has no controller.
         */
        fun current(): LoadingQueue = LoadingQueue(checkNotNull(Threads.current()) { "No thread controller on " + Thread.currentThread().name })
    }
}
