/*
 * Tests choosing pictures from the device album for the avatar and the profile background, and the
 * follower list and avatar viewer on the profile page. setUp starts the stub server, signs in,
 * writes a three-byte temporary jpg and registers a fake media provider whose only row is that
 * file, so it is the album's single picture. The click, clickSheetRow and pickFromAlbum helpers
 * drive the action sheet, the album activity and the result hand-back. Uploads are judged by
 * polling, with waitFor, for the new URL prefix in the account or in AvatarStore.
 */
package app.mine;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.mine.MyInfoActivity;
import com.elnoren.study.mine.MyInfoEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.contacts.allmode.FollowerListFragment;
import app.contacts.allmode.FollowingListFragment;
import app.core.base.nav.FragmentHostActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyInfoPicturesTest {
    private StubServer server;
    private File picture;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        picture = File.createTempFile("picture", ".jpg");
        Files.write(picture.toPath(), new byte[]{1, 2, 3});
        // The device's pictures: this one alone.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{picture.getPath()});
                return cursor;
            }
            // The remaining provider methods do nothing, because the album only reads.
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void click(View view) {
        // Moving the system clock one second forward before each click keeps the clicks of a test
        // at least a second apart on the app's clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view.performClick();
    }

    /** Clicks the row of the action sheet that shows text. */
    private static boolean clickSheetRow(View view, String text) {
        // Depth-first search for a TextView whose whole text equals the given text; the result of
        // its performClick is returned, and a false result lets the search go on with the
        // following siblings.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        // The instanceof check in the loop condition ends the loop at once for a leaf view; when
        // nothing matches the result is false, which the callers ignore.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickSheetRow(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Chooses the album in the sheet, picks the picture there and hands the album's result back. */
    private void pickFromAlbum(Activity activity) {
        // The search starts at the activity's content root, so the sheet rows must be part of that
        // view hierarchy.
        clickSheetRow(activity.findViewById(android.R.id.content), "从相册选择");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        GridView grid = album.findViewById(R.id.gv_album);
        // Position 0 is the only picture the fake provider returns.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Hands the album's result code and intent back to the calling activity as the result of
        // the captured intent, as if the album had finished.
        shadowOf(activity).receiveResult(intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
    }

    @Test
    public void anAvatarFromTheAlbumIsSaved() throws Exception {
        Activity edit = Robolectric.buildActivity(MyInfoEditActivity.class).setup().get();
        click(edit.findViewById(R.id.iv_avatar));
        pickFromAlbum(edit);
        // Passes once the account's picture URL carries the head-image prefix that the stub server
        // returns after the upload.
        TestApp.waitFor(() -> AccountManager.getInstance().getAccount().getPic().startsWith("https://photo.example/head/100001-"));
    }

    @Test
    public void aBackgroundFromTheAlbumIsUploaded() throws Exception {
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(info.findViewById(R.id.header_view));
        // Tapping the header opens the sheet, and the background row is chosen there instead of
        // the album row directly.
        clickSheetRow(info.findViewById(android.R.id.content), "更换主页背景");
        pickFromAlbum(info);
        // String.valueOf turns a missing value into the text "null", so the wait keeps polling
        // instead of throwing.
        TestApp.waitFor(() -> String.valueOf(AvatarStore.get(RuntimeEnvironment.getApplication(), "100001")).startsWith("https://photo.example/banner/100001-"));
    }

    @Test
    public void theFansListOpensAPersonAndTheAvatarOpensInTheViewer() throws Exception {
        Activity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        click(info.findViewById(R.id.fans_view));
        Intent intent = shadowOf(info).getNextStartedActivity();
        assertEquals(FollowingListFragment.class.getName(), intent.getStringExtra("fragment"));
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        FollowerListFragment fans = (FollowerListFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The follower names load asynchronously; the wait needs both before the order is checked.
        TestApp.waitFor(() -> fans.names.size() == 2);
        assertEquals("[李四, 王五]", fans.names.toString());
        ListView list = fans.listView;
        // Clicking the second row must start an activity whose puid extra is that person's id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("100003", shadowOf(host).getNextStartedActivity().getStringExtra("puid"));

        // Back on the info screen, the avatar tap opens the image viewer, which must show exactly
        // one page.
        click(info.findViewById(R.id.iv_avatar));
        intent = shadowOf(info).getNextStartedActivity();
        assertEquals(TopicImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        TopicImageViewerActivity viewer = Robolectric.buildActivity(TopicImageViewerActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_images)).getAdapter().getCount());
    }
}
