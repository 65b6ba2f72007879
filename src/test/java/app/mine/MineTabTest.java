package app.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.main.ui.MainTabActivity;

import lib.core.shelf.ShelfFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    private StubServer server;
    private ActivityController<MainTabActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop();
    }

    @Test
    public void meTabShowsTheServersProfileAndCountsAndOpensTheBookshelf() throws Exception {
        TestApp.signIn("13800000001", "study123");
        new SqliteBookDao(RuntimeEnvironment.getApplication()).getDatabase()
                .execSQL("INSERT INTO books (ssid, book_path) VALUES (?, ?)", new Object[]{"b1", "/books/b1/novel.epub"});
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        activity.tabHost.setCurrentTabByTag(MineFragment.class.getName());
        activity.getSupportFragmentManager().executePendingTransactions();
        MineFragment mine = (MineFragment) activity.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
        TestApp.waitFor(() -> mine.viewModel.getProfileData().getValue() != null && mine.dataView.getVisibility() == View.VISIBLE);

        assertEquals("张三", mine.nameView.getText().toString());
        assertEquals("ZS2001", mine.viewModel.getProfileData().getValue().getInviteCode());
        assertEquals(3, mine.dataView.getChildCount());
        assertEquals("12\n获赞", ((TextView) mine.dataView.getChildAt(0)).getText().toString());
        assertEquals("23\n笔记", ((TextView) mine.dataView.getChildAt(1)).getText().toString());
        assertEquals("2\n粉丝", ((TextView) mine.dataView.getChildAt(2)).getText().toString());

        mine.bookshelfCard.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookshelfActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("书架", intent.getStringExtra("title"));
        BookshelfActivity shelf = Robolectric.buildActivity(BookshelfActivity.class, intent).setup().get();
        ShelfFragment page = (ShelfFragment) shelf.getSupportFragmentManager().findFragmentById(com.fanzhou.R.id.fragment_container);
        assertEquals("书架", page.getArguments().getString("title"));
        assertEquals(1, page.listView.getCount());
        assertEquals("novel.epub", page.listView.getItemAtPosition(0));
    }
}
