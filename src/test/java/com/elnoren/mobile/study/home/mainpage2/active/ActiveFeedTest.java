package com.elnoren.mobile.study.home.mainpage2.active;

import android.app.Application;
import android.arch.core.internal.SafeIterableMap;
import android.arch.lifecycle.MediatorLiveData;
import android.os.Looper;

import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import shared.core.account.callback.LoginResultListener;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActiveFeedTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        AccountManager.getInstance().signOut();
        AccountManager.getInstance().login(RuntimeEnvironment.getApplication(), "13800000001", null, "study123",
                new LoginResultListener() {
                    public void onStart() {
                    }

                    public void onSuccess() {
                    }

                    public void onError(String message) {
                    }

                    public void onAccountResolved(String username) {
                    }

                    public void onNavigate(String account, String phone) {
                    }
                });
        waitFor(() -> AccountManager.getInstance().getAccount() != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void coursePagesLoadAndLoadMoreAppends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainPageActiveViewModel viewModel = new MainPageActiveViewModel(app);
        viewModel.getTabs().observeForever(tabs -> { });
        viewModel.loadTabs();
        waitFor(viewModel::isTabStateLoaded);
        assertEquals("100000034", viewModel.getTabs().getValue().get(1).getCataid());

        viewModel.setParams(MainPageActiveListFragment.Params.create("100000034"));
        viewModel.getActiveData().observeForever(page -> { });
        viewModel.loadData(false);
        waitFor(() -> viewModel.getActiveList().size() == MainPageActiveViewModel.PAGE_SIZE);
        assertFalse(viewModel.isLastPage());

        viewModel.loadData(true);
        waitFor(viewModel::isLastPage);
        waitFor(() -> viewModel.getActiveList().size() == 22);
        List<MainActiveData> list = viewModel.getActiveList();
        assertEquals("course22", list.get(0).getResource().getKey());
        assertEquals("course1", list.get(21).getResource().getKey());
        // joined state from the server's flag: even courses are joined
        assertEquals(1, list.get(20).getState());
        assertEquals(0, list.get(21).getState());
        assertEquals(1, viewModel.getActiveData().getValue().getResult());
        assertEquals(2, viewModel.getActiveData().getValue().getData().size());

        // finished pages leave no source attached to the feed
        Field sources = MediatorLiveData.class.getDeclaredField("mSources");
        sources.setAccessible(true);
        assertEquals(0, ((SafeIterableMap<?, ?>) sources.get(viewModel.getActiveData())).size());
    }
}
