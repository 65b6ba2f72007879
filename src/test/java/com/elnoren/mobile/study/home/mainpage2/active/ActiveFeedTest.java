/*
 * Checks the home page's activity feed. Tabs and course pages are loaded from the stub server into
 * the view model, where load-more appends and a refresh replaces. Each course's joined state comes
 * from the server's flag unless the course-state manager, started from the device's recent
 * records, holds courses; then those decide. The manager is a singleton, so tearDown releases it
 * after every test.
 */
package com.elnoren.mobile.study.home.mainpage2.active;

import com.elnoren.mobile.TestApp;
import android.app.Application;
import android.arch.core.internal.SafeIterableMap;
import android.arch.lifecycle.MediatorLiveData;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;
import com.elnoren.mobile.study.home.mainpage2.active.viewmodel.MainPageActiveViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.recent.RecentRecordManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ActiveFeedTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        // The third test starts the manager, so it is released here to keep its course set out of
        // the other tests.
        CourseStateManager.getInstance().release();
        server.stop();
    }


    @Test
    public void coursePagesLoadAndLoadMoreAppends() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainPageActiveViewModel viewModel = new MainPageActiveViewModel(app);
        // The LiveData values are observed forever with empty observers. An observed
        // MediatorLiveData is active, and only an active one forwards its sources.
        viewModel.getTabs().observeForever(tabs -> { });
        viewModel.loadTabs();
        TestApp.waitFor(viewModel::isTabStateLoaded);
        assertEquals("100000034", viewModel.getTabs().getValue().get(1).getCataid());

        viewModel.setParams(MainPageActiveListFragment.Params.create("100000034"));
        viewModel.getActiveData().observeForever(page -> { });
        viewModel.loadData(false);
        // 22 courses in all, 20 on the first page: it comes back with PAGE_SIZE items and is not
        // yet the last page.
        TestApp.waitFor(() -> viewModel.getActiveList().size() == MainPageActiveViewModel.PAGE_SIZE);
        assertFalse(viewModel.isLastPage());

        // Loading with true appends the second page, which holds the remaining 2 courses (22 -
        // 20), so the list ends at 22 and is the last page.
        viewModel.loadData(true);
        TestApp.waitFor(viewModel::isLastPage);
        TestApp.waitFor(() -> viewModel.getActiveList().size() == 22);
        List<MainActiveData> list = viewModel.getActiveList();
        // The list is in descending order: index i holds course(22 - i), so index 20 is course2
        // (even, joined 1) and index 21 is course1 (state 0).
        assertEquals("course22", list.get(0).getResource().getKey());
        assertEquals("course1", list.get(21).getResource().getKey());
        // joined state from the server's flag: even courses are joined
        assertEquals(1, list.get(20).getState());
        assertEquals(0, list.get(21).getState());
        // The last value posted describes only the latest page: result 1 and its 2 items, not the
        // whole list.
        assertEquals(1, viewModel.getActiveData().getValue().getResult());
        assertEquals(2, viewModel.getActiveData().getValue().getData().size());

        // finished pages leave no source attached to the feed
        Field sources = MediatorLiveData.class.getDeclaredField("mSources");
        sources.setAccessible(true);
        assertEquals(0, ((SafeIterableMap<?, ?>) sources.get(viewModel.getActiveData())).size());
    }

    @Test
    public void aRefreshAfterTheFirstPageShowsTheFirstPageAgain() throws Exception {
        MainPageActiveViewModel viewModel = new MainPageActiveViewModel(RuntimeEnvironment.getApplication());
        viewModel.setParams(MainPageActiveListFragment.Params.create("100000034"));
        List<Object> pages = new ArrayList<>();
        // Each value posted is recorded, so the second load is known to be done when a second
        // value arrives.
        viewModel.getActiveData().observeForever(pages::add);
        viewModel.loadData(false);
        TestApp.waitFor(() -> pages.size() == 1);

        viewModel.loadData(false);
        TestApp.waitFor(() -> pages.size() == 2);
        // After the second load the list holds only PAGE_SIZE items, starting again at course22,
        // so a refresh replaces the list instead of appending.
        assertEquals(MainPageActiveViewModel.PAGE_SIZE, viewModel.getActiveList().size());
        assertEquals("course22", viewModel.getActiveList().get(0).getResource().getKey());
    }

    @Test
    public void theCoursesKeptOnTheDeviceDecideTheJoinedState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resource course = new Resource();
        course.setCataid(Resource.CATA_COURSE);
        course.setKey("course3");
        course.setContent("{\"name\":\"课程3\"}");
        // course3 is added to the device's recent records before the manager starts, and the test
        // waits until the manager's course set contains it.
        RecentRecordManager.getInstance().addNewRecord(app, RecentRecordManager.toResourceLog(app, course));
        CourseStateManager.getInstance().start();
        TestApp.waitFor(() -> CourseStateManager.getInstance().getCourses().contains("course3"));

        MainPageActiveViewModel viewModel = new MainPageActiveViewModel(app);
        viewModel.setParams(MainPageActiveListFragment.Params.create("100000034"));
        viewModel.getActiveData().observeForever(page -> { });
        viewModel.loadData(false);
        TestApp.waitFor(() -> viewModel.getActiveList().size() == MainPageActiveViewModel.PAGE_SIZE);
        // the server calls course3 not joined and course4 joined; the device's courses decide
        assertEquals("course4", viewModel.getActiveList().get(18).getResource().getKey());
        assertEquals(0, viewModel.getActiveList().get(18).getState());
        assertEquals(1, viewModel.getActiveList().get(19).getState());
    }
}
