/*
 * Hosts one fragment, named by the intent, in a frame container built in code.
 */
package app.core.base.nav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import app.core.base.ui.BaseActivity;

/** Shows the fragment that ActivityNavigator names, with its arguments. */
public class FragmentHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // A fixed id lets the fragment manager put a restored fragment back into this container
        // after recreation.
        container.setId(android.R.id.content + 1);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra(ActivityNavigator.EXTRA_FRAGMENT),
                getIntent().getBundleExtra(ActivityNavigator.EXTRA_ARGS));
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commit();
    }
}
