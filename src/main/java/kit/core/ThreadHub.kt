/*
 * Singleton that hands out the main-thread controller, read from Threads again on each access.
 */
package kit.core

import rs.lib.mp.Threads
import rs.lib.mp.thread.ThreadController

class ThreadHub private constructor() {
    val mainThreadController: ThreadController
        get() = Threads.getMain()

    companion object {
        private val instance = ThreadHub()

        fun getInstance(): ThreadHub = instance
    }
}
