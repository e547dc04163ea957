package kit.core

import android.content.res.Resources

class DeviceManager private constructor() {
    /** Height of the system status bar in pixels, 0 where the system has none. */
    val statusBarHeight: Float
        get() {
            val res = Resources.getSystem()
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            return if (id == 0) 0f else res.getDimensionPixelSize(id).toFloat()
        }

    companion object {
        val instance = DeviceManager()
    }
}
