/*
 * Builds an intent for FragmentHostActivity that names a fragment class and carries its arguments,
 * then starts it plainly or for a result.
 */
package app.core.base.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Opens a fragment as a screen of its own (in FragmentHostActivity), with its arguments. */
public class ActivityNavigator {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

    /**
     * Started from the fragment, so the result comes back to its onActivityResult; the fragment
     * must be attached for getActivity to be non-null.
     */
    public static void startForResult(Fragment from, Class<?> fragmentClass, Bundle args, int requestCode) {
        from.startActivityForResult(intent(from.getActivity(), fragmentClass, args), requestCode);
    }

    /**
     * Same as open.
     */
    public static void startFragment(Activity from, Class<? extends Fragment> fragmentClass, Bundle args) {
        open(from, fragmentClass, args);
    }

    public static void open(Activity from, Class<? extends Fragment> fragmentClass, Bundle args) {
        from.startActivity(intent(from, fragmentClass, args));
    }

    public static void openForResult(Activity from, Class<? extends Fragment> fragmentClass, Bundle args, int requestCode) {
        from.startActivityForResult(intent(from, fragmentClass, args), requestCode);
    }

    /**
     * Only the class name is sent; FragmentHostActivity instantiates it by reflection, so the
     * class needs a public no-argument constructor.
     */
    private static Intent intent(Activity from, Class<?> fragmentClass, Bundle args) {
        return new Intent(from, FragmentHostActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClass.getName()).putExtra(EXTRA_ARGS, args);
    }
}
