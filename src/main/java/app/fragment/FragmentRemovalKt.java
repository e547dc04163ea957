/*
 * Removes the fragment registered under a given tag, and does nothing when the FragmentManager
 * holds no fragment with that tag.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public final class FragmentRemovalKt {
    public static final void removeFragmentWithTag(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // commitAllowingStateLoss lets the removal commit even after the host's instance state
            // has been saved.
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }
}
