package yo.host.ui.location.organizer.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * An EditText that tells its listener when back is pressed while the soft keyboard is up.
 */
class EditTextWithBackListener(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    interface OnImeBackListener {
        /** True when the back press is consumed. */
        fun onImeBack(ctrl: EditTextWithBackListener?, text: String?): Boolean
    }

    private var onImeBackListener: OnImeBackListener? = null

    fun setOnEditTextImeBackListener(listener: OnImeBackListener?) {
        onImeBackListener = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP &&
            onImeBackListener?.onImeBack(this, text.toString()) == true
        ) {
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }
}
