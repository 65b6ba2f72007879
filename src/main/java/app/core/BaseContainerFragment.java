/*
 * Adds a child fragment over the container's host view and pauses the fragment it covers through
 * HubFragment's pauseFragmentTree.
 */
package app.core;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnoren.library.R;

import app.fragment.HubFragment;

/**
 * The container fragment role is HubFragment's child-fragment stack.
 */
public class BaseContainerFragment extends HubFragment {

    /** Like HubFragment's addChildFragment, with the child's tag and back stack name given. */
    public void addChildFragment(@NonNull Fragment fragment, String tag, boolean animate, boolean addToBackStack) {
        FragmentManager fm = getChildFragmentManager();
        // The top fragment is found by the top back stack entry's name, which works because each
        // add here uses the tag as both the fragment tag and the entry name.
        Fragment covered = fm.getBackStackEntryCount() > 0
                ? fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName()) : null;
        // The transaction always goes on the back stack; addToBackStack only picks the pop-exit
        // slide and animate the enter slide. commitAllowingStateLoss lets this run after state is
        // saved, at the cost of losing the transaction if the activity is restored.
        fm.beginTransaction()
                .setCustomAnimations(animate ? R.anim.cx_res_slide_in_right : R.anim.cx_res_empty,
                        R.anim.cx_res_empty,
                        R.anim.cx_res_empty,
                        addToBackStack ? R.anim.cx_res_slide_out_right : R.anim.cx_res_empty)
                .add(R.id.fragment_host, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
        // With an empty back stack there is nothing covered and nothing is paused.
        if (covered != null) {
            pauseFragmentTree(covered);
        }
    }
}
