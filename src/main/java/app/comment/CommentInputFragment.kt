/*
 * Drives a comment entry box laid over other content. setupViews must run before any other call,
 * because it creates the lateinit binding and takes the view model from the parent fragment.
 * showInput fills the reply label, clears the text, focuses the field and asks for the keyboard,
 * and hideInput undoes each of these. Send passes the trimmed text and the stored target to the
 * view model, whose status callbacks go to StatusObserver. visibilityListener gets the inverse of
 * the input's visibility: false when shown, true when hidden.
 */
package app.comment

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.comment.model.CommentTarget
import app.comment.model.CommentViewModel
import lib.android.ui.view.util.ViewUtils
import rs.lib.mp.locale.Translations
import yo.host.ui.landscape.comments.model.LandscapeStatus
import yo.host.ui.location.organizer.view.EditTextWithBackListener

class CommentInputFragment : Fragment() {
    /**
     * Whether the input is shown.
     */
    private var inputVisible = false

    private lateinit var binding: CommentInputBinding
    /**
     * Taken from the parent fragment's store in setupViews, so this fragment and its parent share
     * one instance; until then it is null and every ?. call on it does nothing.
     */
    private var viewModel: CommentViewModel? = null
    /**
     * Stored by showInput; a send click with no target throws IllegalStateException from
     * checkNotNull.
     */
    private var target: CommentTarget? = null

    /**
     * Input visibility change listener.
     */
    private var visibilityListener: ((Boolean) -> Unit)? = null

    override fun onDestroyView() {
        // Detaches StatusObserver so the view model stops calling into a binding whose views are
        // gone.
        viewModel?.setStatusListener(null)
        visibilityListener = null
        super.onDestroyView()
    }

    fun setupViews(view: ViewGroup) {
        // Precondition: the fragment is attached to an activity and nested in a parent fragment,
        // or checkNotNull throws.
        val hostActivity = checkNotNull(activity)
        viewModel = ViewModelProviders.of(checkNotNull(parentFragment)).get(CommentViewModel::class.java)
        viewModel?.setStatusListener(StatusObserver(hostActivity))
        binding = CommentInputBinding(view)
        binding.commentInput().setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // While the input is focused or progress is visible, dim the content below
                // and trap touches on the backdrop.
                var color = Color.parseColor("#00000000")
                // The backdrop touch listener is installed here but not cleared on focus loss;
                // once the input is hidden, handleBackPress returns false and touches are not
                // consumed.
                if (hasFocus || ViewUtils.isVisible(binding.progress())) {
                    color = Color.parseColor("#66000000")
                    binding.backdrop().setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            // Every touch event on the backdrop runs this, so the first touch
                            // hides a shown input and consumes the event.
                            return handleBackPress()
                        }
                    })
                }
                binding.backdrop().setBackgroundColor(color)
            }
        })
        binding.commentInput().addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Trimmed before the check: "  " disables the button, " a " enables it.
                    binding.sendButton().isEnabled = s.trim().isNotEmpty()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        binding.commentInput().setOnEditTextImeBackListener(object : EditTextWithBackListener.OnImeBackListener {
            override fun onImeBack(ctrl: EditTextWithBackListener?, text: String?): Boolean {
                hideInput()
                return false
            }
        })
        binding.sendButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val msg: Editable? = binding.commentInput().getText()
                val text = msg?.trim()
                    .toString()
                // Sends the trimmed text, so "  hi " goes out as "hi".
                viewModel?.sendComment(text, checkNotNull(target))
            }
        })
        // The initial state checks the raw length, so text made only of spaces enables the button
        // until the first edit.
        binding.sendButton().isEnabled =
            binding.commentInput().getText() != null && binding.commentInput().getText()!!.length > 0
    }

    val isInputShown: Boolean
        get() = ViewUtils.isVisible(binding.inputContainer())

    fun setVisibilityListener(listener: ((Boolean) -> Unit)?) {
        visibilityListener = listener
    }

    fun showInput(target: CommentTarget?, inReplyToUser: String?) {
        val context = checkNotNull(this.context)
        this.target = target
        // True only for a non-null, non-empty user; null or "" hides both reply views.
        val hasTarget = !(inReplyToUser == null || inReplyToUser.isEmpty())
        ViewUtils.setVisible(binding.replyToText(), hasTarget)
        ViewUtils.setVisible(binding.replyToLabel(), hasTarget)
        if (hasTarget) {
            binding.replyToText().setText(inReplyToUser)
        }
        binding.inputContainer().setVisibility(View.VISIBLE)
        // Cleared on every show, so an earlier draft is dropped.
        binding.commentInput().setText("")
        binding.commentInput().requestFocus()
        binding.commentInput().setHint(Translations.get("Add a comment"))

        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.commentInput(), InputMethodManager.SHOW_IMPLICIT)
        inputVisible = true
        visibilityListener?.invoke(false)
    }

    /**
     * Hide comment input
     */
    fun hideInput() {
        // Clearing focus runs the focus listener, which keeps the backdrop dimmed while progress
        // is visible.
        binding.commentInput().clearFocus()
        val context: Context = binding.commentInput().getContext()
        val imm =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(binding.commentInput().windowToken, 0)
        binding.inputContainer().setVisibility(View.GONE)
        // Resets the backdrop regardless, overriding whatever the focus listener set just before.
        binding.backdrop().setBackgroundColor(Color.parseColor("#00000000"))
        inputVisible = false
        visibilityListener?.invoke(true)
    }

    /**
     * Returns true if the event was consumed: while progress is shown, or when the shown
     * input gets hidden.
     */
    private fun handleBackPress(): Boolean {
        // Checked before visibility so an input cannot be hidden while a send is in progress.
        if (ViewUtils.isVisible(binding.progress())) {
            // An operation is in progress; consume the event.
            return true
        }
        if (binding.inputContainer().getVisibility() == View.VISIBLE) {
            hideInput()
            return true
        }
        return false
    }

    /**
     * Any status other than PROGRESS hides progress, shows send and re-enables the field; SUCCESS
     * also hides the input and ERROR also shows a toast, which needs the activity context held
     * here.
     */
    internal inner class StatusObserver(private val hostActivity: Context) : (LandscapeStatus) -> Unit {
        override fun invoke(status: LandscapeStatus) {
            val inProgress = status == LandscapeStatus.PROGRESS
            ViewUtils.setVisible(binding.progress(), inProgress)
            ViewUtils.setVisible(binding.sendButton(), !inProgress)
            binding.commentInput().setEnabled(!inProgress)
            if (status == LandscapeStatus.SUCCESS) {
                hideInput()
            }
            if (status == LandscapeStatus.ERROR) {
                Toast.makeText(hostActivity, "Error", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object
}
