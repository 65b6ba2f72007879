/*
 * Keeps a stack of child fragments in one container, each added on top of the last and recorded on
 * the child back stack under its class name. When a child is pushed, the child it covers and all
 * that child's descendants get onPause. When back pops a child, the child it uncovers and all its
 * descendants get onResume. Back goes first to the top child if it implements BackNavigable, and
 * the stack is popped only when that child does not consume it and more than one entry remains.
 */
package app.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayDeque;
import java.util.Queue;

@NBSInstrumented
public class HubFragment extends Fragment implements BackNavigable {

    public NBSTraceUnit traceUnit;

    /**
     * The fragment is added into R.id.fragment_host with its class name as tag, and the
     * transaction is put on the back stack under that same name whatever addToBackStack is. That
     * flag only picks whether a pop slides the fragment out, and animate picks whether it slides
     * in. commitAllowingStateLoss lets this run after the host has saved its state, but then the
     * change is not restored.
     */
    public void addChildFragment(@NonNull Fragment fragment, boolean animate, boolean addToBackStack) {
        String tag = fragment.getClass().getName();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .setCustomAnimations(animate ? R.anim.cx_res_slide_in_right : R.anim.cx_res_empty,
                        R.anim.cx_res_empty,
                        R.anim.cx_res_empty,
                        addToBackStack ? R.anim.cx_res_slide_out_right : R.anim.cx_res_empty)
                .add(R.id.fragment_host, fragment, tag);
        transaction
                .addToBackStack(tag)
                .commitAllowingStateLoss();

        // The commit is only scheduled, so the top back stack entry here is still the child the
        // new fragment covers. That child and its descendants are paused as though hidden.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager fm = getChildFragmentManager();
            String prevTag = getChildFragmentManager().getBackStackEntryAt(
                    fm.getBackStackEntryCount() - 1).getName();

            Fragment fragmentByTag = fm.findFragmentByTag(prevTag);
            if (fragmentByTag != null) {
                pauseFragmentTree(fragmentByTag);
            }

        }
    }

    public void pushFragment(@NonNull Fragment fragment) {
        addChildFragment(fragment, true, true);
    }

    /**
     * Walks the tree breadth-first, since the queue named stack hands out fragments in the order
     * they were added. Every fragment is collected first, then each gets onPause, parents before
     * children. The callbacks are called straight on the fragments, not through their managers.
     */
    public void pauseFragmentTree(Fragment fragment) {
        Queue<Fragment> fragments = new ArrayDeque<>();
        Queue<Fragment> stack = new ArrayDeque<>();
        stack.add(fragment);
        while (stack.size() > 0) {
            Fragment poll = stack.poll();
            fragments.add(poll);
            for (Fragment child : poll.getChildFragmentManager().getFragments()) {
                stack.add(child);
            }
        }

        for (Fragment poll : fragments) {
            poll.onPause();
        }
    }

    /**
     * Same walk as pauseFragmentTree but calls onResume, for when a covered child is back on top.
     */
    public void resumeFragmentTree(Fragment fragment) {
        Queue<Fragment> fragments = new ArrayDeque<>();
        Queue<Fragment> stack = new ArrayDeque<>();
        stack.add(fragment);
        while (stack.size() > 0) {
            Fragment poll = stack.poll();
            fragments.add(poll);
            for (Fragment child : poll.getChildFragmentManager().getFragments()) {
                stack.add(child);
            }
        }

        for (Fragment poll : fragments) {
            poll.onResume();
        }
    }

    @Override
    public boolean hasPrevious() {
        // More than one entry is needed because popping the last one would leave the container
        // empty, and an empty stack also gives false.
        return getChildFragmentManager().getBackStackEntryCount() > 1;
    }

    @Override
    public boolean onBackPressed() {

        // A single child cannot be popped, but it may still handle back itself.
        FragmentManager childFm = getChildFragmentManager();
        if (!hasPrevious() && childFm.getBackStackEntryCount() > 0) {
            Fragment onlyChild = childFm.findFragmentByTag(childFm.getBackStackEntryAt(0).getName());
            return onlyChild instanceof BackNavigable && ((BackNavigable) onlyChild).onBackPressed();
        }

        // Trace with the stack [A, B]: B gets back first. If B returns false, B is popped at once,
        // A becomes the top, A's tree is resumed and true is returned.
        if (hasPrevious()) {

            FragmentManager fm = getChildFragmentManager();
            String tag = getChildFragmentManager().getBackStackEntryAt(
                    fm.getBackStackEntryCount() - 1).getName();

            Fragment fragmentByTag = fm.findFragmentByTag(tag);
            if (fragmentByTag instanceof BackNavigable) {
                if (((BackNavigable) fragmentByTag).onBackPressed()) {
                    return true;
                }
            }
            // popBackStackImmediate runs the pop synchronously, so the count and the top entry
            // read next already reflect the removal.
            boolean popBackStack = fm.popBackStackImmediate();
            if (popBackStack) {
                if (fm.getBackStackEntryCount() > 0) {
                    String prevTag = getChildFragmentManager().getBackStackEntryAt(
                            fm.getBackStackEntryCount() - 1).getName();

                    Fragment prevFragment = fm.findFragmentByTag(prevTag);
                    if (prevFragment != null) {
                        resumeFragmentTree(prevFragment);
                    }
                }
            }
            return popBackStack;
        }

        // With no children at all, back is left to the caller.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation begin and end calls bracket the inflation, and each lifecycle override
        // below wraps super the same way.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.android.fragment.HubFragment",
                container);
        View view = inflater.inflate(R.layout.cx_android_fragment_hub, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.android.fragment.HubFragment");
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.android.fragment.HubFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.android.fragment.HubFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.android.fragment.HubFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.android.fragment.HubFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
