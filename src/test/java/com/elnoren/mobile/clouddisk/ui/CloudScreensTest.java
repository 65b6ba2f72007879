/*
 * Drives the cloud-disk screens against the stub server, signed in as a fixed account. Robolectric
 * records started activities instead of launching them, so each test takes the recorded intent,
 * builds that activity itself, and reaches into its fragment's fields. Lists fill only after the
 * stub answers, so every row count is reached through TestApp.waitFor before any row is asserted
 * or tapped. The save test checks the record written into the stub's own data rather than what the
 * screen shows.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.branch.ResourceTopicListFragment;
import com.elnoren.mobile.group.branch.TopicRootListFragment;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.base.net.http.HttpClient2;
import app.config.ApiUrls;
import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import app.mine.MineFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The me tab's cloud card and the group home's file pick (the cloud disk through ARouter), the topic menu's 存入网盘 (folder choice, saving), against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
    /**
     * A new stub is started for each test and stopped after it; saved reads its data to see what
     * the app wrote.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The login is answered by the stub, so the server has to be running before signing in.
        TestApp.signIn("13800000001", "study123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void meTabCloudCardShowsTheUsersFoldersAndFilesAndOpensAFolder() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The tab's fragment is added by a pending transaction; executing it first lets
        // findFragmentByTag return it instead of null.
        main.tabHost.setCurrentTabByTag(MineFragment.class.getName());
        main.getSupportFragmentManager().executePendingTransactions();
        ((MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName())).cloudDiskCard.performClick();

        // The card only records an intent for the fragment host; open builds that host and returns
        // its CloudFragment.
        CloudFragment disk = open(shadowOf(main).getNextStartedActivity());
        // Two rows at the root: the folder, listed with its trailing slash, then the video.
        TestApp.waitFor(() -> disk.listView.getCount() == 2);
        assertEquals("我的资料/", disk.listView.getItemAtPosition(0));
        assertEquals("开课视频.mp4", disk.listView.getItemAtPosition(1));

        // No row view is passed, only position 0, the folder, which starts a new host for its
        // contents.
        disk.listView.performItemClick(null, 0, 0);
        CloudFragment folder = open(shadowOf(disk.getActivity()).getNextStartedActivity());
        TestApp.waitFor(() -> folder.listView.getCount() == 1);
        assertEquals("课程讲义.txt", folder.listView.getItemAtPosition(0));
        // The folder's title drops the slash that its row shows: "我的资料/" becomes "我的资料".
        assertEquals("我的资料", folder.getActivity().getTitle().toString());
    }

    @Test
    public void topicMenuSavesAnAttachmentIntoTheFolderChosen() throws Exception {
        // The group is fetched from the stub, and its data object is parceled into the args that
        // the host hands to the fragment.
        JsonObject reply = new Gson().fromJson(HttpClient2.get(ApiUrls.groupInfoUrl("3001", "", "", 0)), JsonObject.class);
        Bundle args = new Bundle();
        args.putParcelable("group", new Gson().fromJson(reply.get("data"), Group.class));
        TopicRootListFragment topics = open(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, TopicRootListFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args));
        // The attachment's cid, att-7, is the value that the saved record must carry as its key.
        Attachment attachment = new Gson().fromJson("{\"attachmentType\":29,\"cid\":\"att-7\",\"att_video\":{\"fileTitle\":\"期末复习.mp4\"}}", Attachment.class);
        // The long press is sent to the adapter listener directly with a bare anchor view, so no
        // row has to be laid out.
        topics.adapterListener.onAttachmentLongClick(topics.recyclerView, new View(topics.getContext()), new Topic(), attachment);
        click(topics.popupWindow.getContentView(), "存入网盘");

        // This intent targets CloudChooseFolderActivity, not the fragment host, so it is built
        // here rather than through open.
        CloudFragment root = (CloudFragment) Robolectric.buildActivity(CloudChooseFolderActivity.class,
                shadowOf(topics.getActivity()).getNextStartedActivity()).setup().get().getSupportFragmentManager().getFragments().get(0);
        TestApp.waitFor(() -> root.listView.getCount() == 1);
        root.listView.performItemClick(null, 0, 0);
        CloudFragment folder = open(shadowOf(root.getActivity()).getNextStartedActivity());
        // The ok button is pressed on the opened folder's screen, not on the root's.
        folder.getView().findViewById(R.id.btn_cloud_ok).performClick();

        // The save reaches the stub asynchronously; saved returns null until the file appears in
        // its list.
        TestApp.waitFor(() -> saved("期末复习.mp4") != null);
        assertEquals("5001", saved("期末复习.mp4").get("fldid").getAsString());
        assertEquals("att-7", saved("期末复习.mp4").get("key").getAsString());
    }

    /** The group home's upload from the cloud disk: the picker offers the videos, the one chosen goes to the upload. */
    @Test
    public void groupHomesCloudPickOffersTheVideosAndUploadsTheOneChosen() throws Exception {
        JsonObject reply = new Gson().fromJson(HttpClient2.get(ApiUrls.groupInfoUrl("3002", "", "", 0)), JsonObject.class);
        Bundle args = new Bundle();
        args.putParcelable("group", new Gson().fromJson(reply.get("data"), Group.class));
        ResourceTopicListFragment home = open(new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, ResourceTopicListFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args));
        // topicListFragment is set only once the group has loaded, so it is checked for null
        // before its topics are counted.
        TestApp.waitFor(() -> home.topicListFragment != null && home.topicListFragment.getListTopics().size() == 1);
        // 英语角's page tab (type 1) uploads
        click(home.getView(), "文件");
        home.rightButton2.performClick();
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从云盘选择");

        CloudFragment picker = open(shadowOf(home.getActivity()).getNextStartedActivity());
        TestApp.waitFor(() -> picker.listView.getCount() == 2);
        picker.listView.performItemClick(null, 0, 0);
        CloudFragment folder = open(shadowOf(picker.getActivity()).getNextStartedActivity());
        TestApp.waitFor(() -> folder.listView.getAdapter() != null);
        assertEquals(0, folder.listView.getCount()); // 课程讲义.txt is no video

        // Row 1 at the picker's root is the video, the same second row the first test sees.
        picker.listView.performItemClick(null, 1, 1);
        picker.getView().findViewById(R.id.btn_cloud_ok).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below still returns it.
        TestApp.waitFor(() -> shadowOf(home.getActivity()).peekNextStartedActivity() != null);
        List<?> chosen = (List<?>) shadowOf(home.getActivity()).getNextStartedActivity().getSerializableExtra("selectCloudDiskFile1");
        assertEquals("开课视频.mp4", ((CloudDiskFile1) chosen.get(0)).getName());
    }

    /** The fragment that the fragment host shows for the intent. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T open(Intent intent) {
        // setup takes the host through create, start and resume, so its fragment is attached and
        // has a view; the unchecked cast fails only where the caller expects another fragment
        // type.
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        return (T) host.getSupportFragmentManager().getFragments().get(0);
    }

    private JsonObject saved(String name) {
        // Scans the stub's stored files under the signed-in user's entry and returns the first
        // with exactly that name, else null.
        for (JsonElement file : server.data.getAsJsonObject("cloud").getAsJsonObject("users").getAsJsonArray("100001")) {
            if (name.equals(file.getAsJsonObject().get("name").getAsString())) {
                return file.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Clicks every TextView under root whose text equals text exactly, not only the first;
     * visibility is not checked, and a miss does nothing.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
