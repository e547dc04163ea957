package lib.android.ui.view.util

import android.view.View

object ViewUtils {
    fun isVisible(view: View): Boolean = view.visibility == View.VISIBLE

    /** Hidden views are GONE, so they take no room. */
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
