/*
 * Covers three helpers under Robolectric. A HubFragment's child stack is pushed twice and then
 * popped with back. A WindowInsetsSource bound through InsetsBinder must republish the insets
 * applied to its view as LiveData. A ViewModelHost's provider must register the view models it
 * creates in ViewModels and reject a class that has no Application constructor.
 */
package app.fragment;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.graphics.Insets;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowInsets;

import com.elnoren.android.file.FileDirectory;
import com.elnoren.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.util.insets.InsetsBinder;
import app.util.insets.WindowInsetsSource;
import app.viewmodel.BaseViewModel;
import app.viewmodel.ViewModelHost;
import app.viewmodel.ViewModels;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Child-fragment stack, window insets, view-model registry. */
@RunWith(RobolectricTestRunner.class)
public class HubFragmentTest {

    /**
     * Public and static, because the fragment manager may recreate fragments by reflection through
     * a public no-argument constructor.
     */
    public static class Second extends Fragment {
    }

    @Test
    public void backPopsOnePushedChild() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HubFragment hub = new HubFragment();
        // commitNow attaches the hub at once, so its child fragment manager can be used on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commitNow();
        FragmentManager children = hub.getChildFragmentManager();
        Fragment first = new Fragment();
        hub.pushFragment(first);
        // Pending child transactions run after each push, so the back stack holds two entries
        // before back is pressed.
        children.executePendingTransactions();
        hub.pushFragment(new Second());
        children.executePendingTransactions();

        // With two entries, back pops the top one and returns true; the first fragment is again in
        // the host container.
        assertTrue(hub.onBackPressed());
        assertEquals(1, children.getBackStackEntryCount());
        assertSame(first, children.findFragmentById(R.id.fragment_host));
        // the last child is never popped: the host would be empty
        assertFalse(hub.onBackPressed());
        assertEquals(1, children.getBackStackEntryCount());
    }

    /**
     * Both methods pass this source object to InsetsBinder, so binding the view and reading the
     * LiveData refer to the same source.
     */
    static class Source implements WindowInsetsSource {
        @Override
        public void bindView(@NonNull View view) {
            InsetsBinder.bindInsets(this, view);
        }

        @Override
        public LiveData<InsetsHolder> getInsetsData() {
            return InsetsBinder.getLiveData(this);
        }
    }

    @Test
    public void appliedInsetsReachObserver() {
        Source source = new Source();
        View view = new View(RuntimeEnvironment.getApplication());
        source.bindView(view);
        List<WindowInsetsSource.InsetsHolder> seen = new ArrayList<>();
        source.getInsetsData().observeForever(seen::add);

        // The system insets are left 1, top 2, right 3, bottom 4. The holder's rect must carry top
        // 2 and bottom 4.
        view.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(1, 2, 3, 4)).build());
        // Idling the main looper lets any posted LiveData update reach the observer before the
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // A single dispatch must produce exactly one holder.
        assertEquals(1, seen.size());
        assertEquals(2, seen.get(0).rect.top);
        assertEquals(4, seen.get(0).rect.bottom);
    }

    /**
     * Every storage query is overridden with a fixed empty answer, so the provider can create the
     * class through its public (Application) constructor without real storage.
     */
    public static class Storage extends BaseViewModel {
        public Storage(Application application) {
            super(application);
        }

        public int getItemCount(Object... params) { return 0; }
        public long getCacheSize() { return 0; }
        public FileDirectory getCacheDirectory(String... params) { return null; }
        public long getFreeSpace() { return 0; }
        public FileDirectory getFilesDirectory(String... params) { return null; }
        public FileDirectory getExternalDirectory(String... params) { return null; }
        public FileDirectory getTempDirectory(String... params) { return null; }
        @NonNull public String getDirectoryName() { return "storage"; }
    }

    /**
     * It has only a no-argument constructor, so the provider has no (Application) constructor to
     * call.
     */
    public static class NoAppConstructor extends Storage {
        public NoAppConstructor() {
            super(null);
        }
    }

    @Test
    public void registeredViewModelFoundByClass() {
        // setup is left empty because the test uses only the provider.
        ViewModelHost host = new ViewModelHost(RuntimeEnvironment.getApplication()) {
            @Override
            public void setup() {
            }
        };
        Storage storage = host.getViewModelProvider().get(Storage.class);

        // The created instance is registered in ViewModels under its class, and a second get
        // returns that same instance.
        assertSame(storage, ViewModels.get(Storage.class));
        assertSame(storage, host.getViewModelProvider().get(Storage.class));
        try {
            host.getViewModelProvider().get(NoAppConstructor.class);
            fail("a view model needs a public (Application) constructor");
        } catch (RuntimeException expected) {
            // A failed creation leaves nothing registered for that class.
            assertNull(ViewModels.get(NoAppConstructor.class));
        }
    }
}
