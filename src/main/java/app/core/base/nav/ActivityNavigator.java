package app.core.base.nav;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Opens a fragment as a screen of its own (in FragmentHostActivity), with its arguments. */
public class ActivityNavigator {
    public static final String EXTRA_FRAGMENT = "fragment";
    public static final String EXTRA_ARGS = "args";

    public static void startForResult(Fragment from, Class<?> fragmentClass, Bundle args, int requestCode) {
        startForResult(from, fragmentClass.getName(), args, requestCode);
    }

    /** By class name, for fragments of screens that may not be in the build. */
    public static void startForResult(Fragment from, String fragmentClassName, Bundle args, int requestCode) {
        Intent intent = new Intent(from.getActivity(), FragmentHostActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClassName);
        intent.putExtra(EXTRA_ARGS, args);
        from.startActivityForResult(intent, requestCode);
    }

    public static void startFragment(Activity from, Class<? extends Fragment> fragmentClass, Bundle args) {
        open(from, fragmentClass.getName(), args);
    }

    /** From an activity, by class name. */
    public static void open(Activity from, String fragmentClassName, Bundle args) {
        from.startActivity(intent(from, fragmentClassName, args));
    }

    public static void openForResult(Activity from, String fragmentClassName, Bundle args, int requestCode) {
        from.startActivityForResult(intent(from, fragmentClassName, args), requestCode);
    }

    private static Intent intent(Activity from, String fragmentClassName, Bundle args) {
        return new Intent(from, FragmentHostActivity.class).putExtra(EXTRA_FRAGMENT, fragmentClassName).putExtra(EXTRA_ARGS, args);
    }
}
