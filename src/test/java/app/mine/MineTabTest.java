/*
 * Drives the main tab activity to the "me" tab and checks the profile and counts it shows from the
 * stub server and where each card leads. Every test starts the server, resets the fast-click
 * state, signs in and calls openMeTab, which stores the controller that tearDown destroys.
 * Navigation is verified by taking the next started intent from the shadow activity, building the
 * target activity from that intent with Robolectric and then reading that activity's views or
 * fragments.
 */
package app.mine;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.message.ui.MessageCenterActivity;
import com.elnoren.mobile.resource.flower.FlowerActivity;

import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import app.core.mobile.page.fragment.MineSectionFragment;

import lib.core.shelf.ShelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private StubServer server;
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Reset for each test because the tests depend on performClick reaching the card handlers.
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        // controller is set only in openMeTab; every test here calls it, so it is non-null at this
        // point.
        controller.destroy();
        server.stop();
    }

    @Test
    public void meTabShowsTheServersProfileAndCountsAndOpensTheBookshelf() throws Exception {
        TestApp.signIn("13800000001", "study123");
        // One row is written directly into the books table so that the bookshelf opened later has
        // exactly one entry, whose file name is checked below.
        new SqliteBookDao(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("INSERT INTO books (ssid, book_path) VALUES (?, ?)", new Object[]{"b1", "/books/b1/novel.epub"});
        MineFragment mine = openMeTab();
        MainTabActivity activity = controller.get();
        // The profile and the counts row load asynchronously, so the test waits for both the live
        // data value and the counts row becoming visible.
        TestApp.waitFor(() -> mine.viewModel.getProfileData().getValue() != null && mine.dataView.getVisibility() == View.VISIBLE);

        assertEquals("张三", mine.nameView.getText().toString());
        assertEquals("ZS2001", mine.viewModel.getProfileData().getValue().getInviteCode());
        // Three children in a fixed order, each showing its number and then its label on a second
        // line.
        assertEquals(3, mine.dataView.getChildCount());
        assertEquals("12\n获赞", ((TextView) mine.dataView.getChildAt(0)).getText().toString());
        assertEquals("23\n笔记", ((TextView) mine.dataView.getChildAt(1)).getText().toString());
        assertEquals("2\n粉丝", ((TextView) mine.dataView.getChildAt(2)).getText().toString());

        mine.bookshelfCard.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookshelfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("书架", intent.getStringExtra("title"));
        // Built from the captured intent so the title extra must travel into the shelf fragment's
        // arguments.
        BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
        ShelfFragment page = (ShelfFragment) shelf.getSupportFragmentManager().findFragmentById(com.fanzhou.R.id.fragment_container);
        assertEquals("书架", page.getArguments().getString("title"));
        // The list shows only the file name taken from the inserted book path.
        assertEquals(1, page.listView.getCount());
        assertEquals("novel.epub", page.listView.getItemAtPosition(0));
    }

    @Test
    public void courseCardShowsTheUsersStatisticsAtTheFirstTab() throws Exception {
        TestApp.signIn("13800000001", "study123");
        openMeTab().courseCard.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        FlowerActivity flowers = Robolectric.buildActivity(FlowerActivity.class, intent).setup().get();
        // Tabs appear only after loading; the first tab is selected by default, and selecting the
        // second one must switch the count view to that tab's number.
        TestApp.waitFor(() -> flowers.tabLayout.getTabCount() == 3);
        assertEquals(0, flowers.tabLayout.getSelectedTabPosition());
        assertEquals("获赞", flowers.tabLayout.getTabAt(0).getText().toString());
        assertEquals("12", flowers.countView.getText().toString());
        flowers.tabLayout.getTabAt(1).select();
        assertEquals("23", flowers.countView.getText().toString());
    }

    @Test
    public void scheduleCardOpensTheMessageCenterWithTheNoticesSentToTheUser() throws Exception {
        TestApp.signIn("13800000001", "study123");
        openMeTab().scheduleCard.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
        ListView list = center.findViewById(R.id.lv_message);
        // Two notices in the server's order, each item text being the title, a newline and the
        // sender.
        TestApp.waitFor(() -> list.getCount() == 2);
        assertEquals("社团活动报名\n王五", list.getItemAtPosition(0));
        assertEquals("课程答疑时间\n李四", list.getItemAtPosition(1));
    }

    @Test
    public void notebookCardListsTheUsersNotes() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MineFragment mine = openMeTab();
        assertEquals(View.VISIBLE, mine.notebookCard.getVisibility());
        mine.notebookCard.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The notebook goes through the generic fragment host: the intent names the fragment class
        // in the navigator extra, and the host shows that class as its first fragment.
        assertEquals(MineSectionFragment.class.getName(), intent.getStringExtra(ActivityNavigator.EXTRA_FRAGMENT));
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        MineSectionFragment notes = (MineSectionFragment) host.getSupportFragmentManager().getFragments().get(0);
        // Waits for 20 loaded items before reading the first note's title.
        TestApp.waitFor(() -> notes.adapter.getItemSource().getItems().size() == 20);
        assertEquals("笔记 23", ((DynamicDataInfo) notes.adapter.getItemSource().getItems().get(0)).getNote().getTitle());
    }

    @Test
    public void qrCodeOpensAfterComingBackToTheMeTab() throws Exception {
        TestApp.signIn("13800000001", "study123");
        MineFragment mine = openMeTab();
        MainTabActivity activity = controller.get();
        TestApp.waitFor(() -> mine.viewModel.getProfileData().getValue() != null);
        // Leaves the tab and comes back, then runs pending transactions, so the toolbar click
        // below happens after the fragment is shown again; the earlier fragment reference is still
        // the one used.
        activity.tabHost.setCurrentTab(0);
        activity.tabHost.setCurrentTabByTag(MineFragment.class.getName());
        activity.getSupportFragmentManager().executePendingTransactions();

        ViewGroup actions = mine.toolbar.getRightActionLayout();
        // The QR action is the last child of the toolbar's right action layout.
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        QrCodeDialog dialog = (QrCodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertEquals("张三", dialog.nameView.getText().toString());
    }

    /**
     * Builds and sets up the activity, keeps the controller for tearDown, and selects the tab
     * tagged with the fragment's class name; executing pending transactions makes
     * findFragmentByTag return the attached fragment at once.
     */
    private MineFragment openMeTab() {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        activity.tabHost.setCurrentTabByTag(MineFragment.class.getName());
        activity.getSupportFragmentManager().executePendingTransactions();
        return (MineFragment) activity.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
    }
}
