/*
 * An activity that hosts one fragment, which in turn hosts a comment input opened for a landscape
 * id taken from the launch intent. The activity adds its fragment only on a fresh start, since
 * after recreation the fragment manager restores it. The fragment reuses a restored input found by
 * its tag, else adds a new one.
 */
package yo.host.ui.landscape.comments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.comment.CommentInputFragment
import app.comment.model.CommentTarget
import yo.app.R

/**
 * The comments screen of the landscape that the extra [EXTRA_LANDSCAPE_ID] names (the sky
 * landscape by default).
 */
class LandscapeCommentsActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(android.R.id.content, LandscapeCommentsFragment()).commit()
        }
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
    }
}

/**
 * Holds the comment input as a child fragment and opens it on the activity's landscape.
 */
class LandscapeCommentsFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.landscape_comments, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val input = childFragmentManager.findFragmentByTag(INPUT_TAG) as CommentInputFragment?
            ?: CommentInputFragment().also { childFragmentManager.beginTransaction().add(it, INPUT_TAG).commitNow() }
        // The input gets the inflated layout's root as the group it sets its views up in.
        input.setupViews(view as ViewGroup)
        val landscapeId = requireActivity().intent.getStringExtra(LandscapeCommentsActivity.EXTRA_LANDSCAPE_ID)
        input.showInput(CommentTarget(landscapeId ?: "com.yowindow.sky"), null)
    }

    private companion object {
        const val INPUT_TAG = "commentInput"
    }
}
