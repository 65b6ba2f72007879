/*
 * Robolectric tests of the screens that a group's topic list opens, each starting from open(),
 * which hosts TopicRootListFragment for group 3001 and waits for its first page. Tests act through
 * the fragment's listeners, row long-click menus, or folder popup menus, then check the outcome on
 * screen, through MyGroupsTest.server, or by reading server.data directly. The list field holds
 * the fragment from the latest open(); topic, rowMenu and click read it, so open() must come
 * first. Some tests change the server's data before opening, with moveTopic or moveFolder calls,
 * so that folders hold known topics.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.mobile.group.branch.TopicRootListFragment;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import app.core.base.nav.ActivityNavigator;
import app.core.base.nav.FragmentHostActivity;
import app.core.group.data.ResourceListFragment;
import lib.app.mobile.circle.manager.DraftBoxFragment;
import lib.app.mobile.circle.page.DeleteReasonFragment;
import lib.app.mobile.circle.storage.TopicHistoryDao;
import stubserver.StubServer;

import static com.elnoren.mobile.group.MyGroupsTest.next;
import static com.elnoren.mobile.group.MyGroupsTest.nextFragment;
import static com.elnoren.mobile.group.MyGroupsTest.server;
import static com.elnoren.mobile.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that a group's topic list (TopicRootListFragment) opens from its rows, folders and menus. */
@RunWith(RobolectricTestRunner.class)
public class TopicListScreensTest {
    private StubServer server;
    /**
     * Set by open(); calling open() again in a test replaces it with a new fragment.
     */
    private TopicRootListFragment list;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        TestApp.signIn("13800000001", "study123");
        // Tests click rows and buttons in quick succession, so the app's fast-click state is reset
        // before each test.
        TestApp.resetFastClick();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the topic list of 高数学习小组 and loads it as its home page does, once its first page is shown. */
    private TopicRootListFragment open() throws Exception {
        Bundle args = new Bundle();
        // The group is read from the server's group info reply and passed under the key "group",
        // which the fragment reads.
        args.putParcelable("group", new Gson().fromJson(server(ApiUrls.groupInfoUrl("3001", "", "", 0)).get("data"), Group.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(ActivityNavigator.EXTRA_FRAGMENT, TopicRootListFragment.class.getName()).putExtra(ActivityNavigator.EXTRA_ARGS, args);
        list = (TopicRootListFragment) Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get()
                .getSupportFragmentManager().getFragments().get(0);
        // Nothing loads the list here the way the home page would, so the first page is started
        // explicitly and the method returns once its 20 topics are there.
        list.reload();
        waitFor(() -> list.getListTopics().size() == 20);
        return list;
    }

    /**
     * Searches only the loaded topics by exact title; a title not in the list throws an
     * AssertionError carrying that title, which fails the test.
     */
    private Topic topic(String title) {
        for (Topic topic : list.getListTopics()) {
            if (topic.getTitle().equals(title)) {
                return topic;
            }
        }
        throw new AssertionError(title);
    }

    /** Long-clicks the row (header, pinned topic, two folders, then the topics) and taps the menu item. */
    private void rowMenu(int row, String item) throws Exception {
        RecyclerView rows = list.recyclerView;
        // A RecyclerView binds only rows near the visible area, so the row is scrolled to first
        // and then polled until its view holder exists. With the header at 0, the pinned topic at
        // 1 and folders at 2 and 3, topic rows start at 4.
        rows.scrollToPosition(row);
        waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null);
        rows.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        // The long click opens the fragment's popup window, and the item is found by its text.
        click(list.popupWindow.getContentView(), item);
    }

    /**
     * Depth-first search that clicks every TextView (buttons included) whose text equals the given
     * text exactly; it does not stop at the first match.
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

    /**
     * Asks the server for folder folderId of bbs3001 and counts the entries in data.list.
     */
    private static int topicsIn(int folderId) throws Exception {
        return server(ApiUrls.topicApiUrl("getTopics") + "?bbsid=bbs3001&folderId=" + folderId).getAsJsonObject("data").getAsJsonArray("list").size();
    }

    @Test
    public void aLongPressOnAnAttachmentSavesItToTheCloudFolderChosen() throws Exception {
        RecyclerView rows = open().recyclerView;
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        // the pinned topic's row (under the header) shows its attachment
        ViewGroup attachments = rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_topic_attachments);
        attachments.getChildAt(0).performLongClick();
        click(list.popupWindow.getContentView(), "存入网盘");
        // The folder chooser hosts a CloudFragment; once its root shows one folder, that folder is
        // opened, which starts a nested CloudFragment whose OK button saves into it.
        CloudFragment root = (CloudFragment) next(list.getActivity(), CloudChooseFolderActivity.class).getSupportFragmentManager().getFragments().get(0);
        TestApp.waitFor(() -> root.listView.getCount() == 1);
        root.listView.performItemClick(null, 0, 0);
        nextFragment(root.getActivity(), CloudFragment.class).getView().findViewById(R.id.btn_cloud_ok).performClick();
        TestApp.waitFor(() -> savedIn("5001").contains("期末重点串讲.mp4"));
    }

    /**
     * Reads server.data directly rather than over HTTP: the file list stored under cloud.users for
     * user 100001, keeping the names whose fldid equals folder.
     */
    private List<String> savedIn(String folder) {
        List<String> names = new ArrayList<>();
        for (JsonElement file : server.data.getAsJsonObject("cloud").getAsJsonObject("users").getAsJsonArray("100001")) {
            if (file.getAsJsonObject().get("fldid").getAsString().equals(folder)) {
                names.add(file.getAsJsonObject().get("name").getAsString());
            }
        }
        return names;
    }

    @Test
    public void theGroupChatEntryOpensTheChatUnderTheGroupsName() throws Exception {
        open().headMenuListener.onChatClick();
        // The chat is started asynchronously; peek leaves the intent queued so that the next line
        // can take it.
        waitFor(() -> shadowOf(list.getActivity()).peekNextStartedActivity() != null);
        ActivityController<ChattingActivity> controller = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(list.getActivity()).getNextStartedActivity()).setup();
        // The title is set once the chat has loaded, so it is polled.
        TestApp.waitFor(() -> "高数学习小组".equals(String.valueOf(controller.get().getTitle())));
        // Closed, so that the group header's later loads draw no list while the next test signs in again.
        controller.pause().stop().destroy();
    }

    @Test
    public void topicBodyShowsTheTopicAndPraisesIt() throws Exception {
        open().adapterListener.onReplyClick(topic("错题整理"));
        TopicBodyActivity body = next(list.getActivity(), TopicBodyActivity.class);
        assertTrue(body.bodyView.getText().toString().startsWith("关于错题整理的讨论"));
        body.praiseButton.performClick();
        // The button's text changes at once, while the server's praise flag is polled until the
        // request lands.
        assertEquals("取消点赞", body.praiseButton.getText().toString());
        TestApp.waitFor(() -> praised("t5022"));
    }

    /**
     * Drops the uuid's first character to build the detail URL (t5022 gives 5022) and reads
     * msg.topic.isPraise. Any exception counts as not praised, so waitFor keeps polling instead of
     * failing.
     */
    private static boolean praised(String uuid) {
        try {
            return server(ApiUrls.getTopicDetailUrl("", uuid.substring(1), 0)).getAsJsonObject("msg").getAsJsonObject("topic").get("isPraise").getAsInt() == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void authorTapAddsTheAuthorAsAFriend() throws Exception {
        open().adapterListener.onAuthorClick(topic("期末重点"));
        ValidateFriendActivity validate = next(list.getActivity(), ValidateFriendActivity.class);
        validate.titleView.setText("我是张三");
        validate.submit.performClick();
        TestApp.waitFor(validate::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(validate).getResultCode());
        JsonObject friends = server.data.getAsJsonObject("contacts").getAsJsonObject("users").getAsJsonObject("100001").getAsJsonObject("friends");
        // Index 2 holds the new friend, so the user's two earlier friends are expected to stay
        // ahead of it.
        assertEquals("100002", friends.getAsJsonArray("members").get(2).getAsJsonObject().get("uid").getAsString());
    }

    @Test
    public void moveTakesATopicIntoAFolder() throws Exception {
        open();
        // Row 5 is the second topic row.
        rowMenu(5, "移动");
        TopicFolderListActivity move = next(list.getActivity(), TopicFolderListActivity.class);
        TestApp.waitFor(() -> move.listView.getAdapter() != null && move.listView.getCount() == 3);
        // The folder picker shows three rows, the third being 作业.
        assertEquals("作业", move.listView.getItemAtPosition(2));
        move.listView.performItemClick(null, 2, 2);
        TestApp.waitFor(move::isFinishing);
        // The moved topic leaves the root list (20 to 19), and the server's folder 702, 作业, now
        // holds one topic.
        assertEquals(19, list.getListTopics().size());
        assertEquals(1, topicsIn(702));
        // opened again, the list counts it in 作业
        assertEquals(1, open().folders.get(1).getCount());
    }

    @Test
    public void moveTakesAFolderIntoAnother() throws Exception {
        RecyclerView rows = open().recyclerView;
        waitFor(() -> rows.findViewHolderForAdapterPosition(2) != null);
        // the first folder's row, 课件资料: its menu's 移动, into 作业
        rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_folder_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.grouplist_Move));
        TopicFolderListActivity move = next(list.getActivity(), TopicFolderListActivity.class);
        TestApp.waitFor(() -> move.listView.getAdapter() != null && move.listView.getCount() == 2);
        move.listView.performItemClick(null, 1, 1);
        TestApp.waitFor(move::isFinishing);
        // 课件资料 now sits inside 作业, so 作业 is the only root folder left and is the one opened next.
        assertEquals(1, list.folders.size());
        list.adapterListener.onFolderItemClick(list.folders.get(0), null);
        TopicListInFolderActivity homework = next(list.getActivity(), TopicListInFolderActivity.class);
        TestApp.waitFor(() -> homework.listView.getAdapter() != null && homework.listView.getCount() == 1);
        assertEquals("课件资料", homework.listView.getItemAtPosition(0));
    }

    @Test
    public void folderListsItsTopics() throws Exception {
        // Puts topic t5002 into folder 701 before opening, so the first folder holds exactly one
        // topic.
        server(ApiUrls.topicApiUrl("moveTopic") + "?uuid=t5002&folderId=701");
        open().adapterListener.onFolderItemClick(list.folders.get(0), null);
        TopicListInFolderActivity folder = next(list.getActivity(), TopicListInFolderActivity.class);
        TestApp.waitFor(() -> folder.topics.size() == 1);
        assertEquals("导数的几何意义", folder.topics.get(0).getTitle());
    }

    @Test
    public void folderEditRenamesTheFolder() throws Exception {
        open().adapterListener.onEditFolderClick(list.folders.get(1));
        TopicCreateFolderActivity edit = next(list.getActivity(), TopicCreateFolderActivity.class);
        assertEquals("作业", edit.titleView.getText().toString());
        edit.titleView.setText("课后作业");
        edit.submit.performClick();
        TestApp.waitFor(edit::isFinishing);
        // A missing extra would read as 0, so only a result that sets folderType to 1 passes.
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("folderType", 0));
        // Reads the group's page reply from the server and checks that the second folder of
        // folder_list carries the new name.
        assertEquals("课后作业", server(ApiUrls.getTopicPageUrl("bbs3001", "", "", 0, "", 1, "", "", "0", 0, 0))
                .getAsJsonObject("data").getAsJsonArray("folder_list").get(1).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void deletingAnothersTopicAsksForAReason() throws Exception {
        server(ApiUrls.showDelReasonUrl("bbs3001", 1));
        open();
        // Row 6 is the third topic row, one posted by another user, so deleting it asks for a
        // reason.
        rowMenu(6, "删除");
        DeleteReasonFragment reasons = nextFragment(list.getActivity(), DeleteReasonFragment.class);
        TestApp.waitFor(() -> reasons.names.size() == 2);
        reasons.listView.performItemClick(null, 0, 0);
        // Choosing a reason finishes the reason screen at once.
        assertTrue(reasons.getActivity().isFinishing());
        // The chosen reason is returned to the topic list with RESULT_OK; the list then drops the
        // topic (20 to 19).
        shadowOf(list.getActivity()).receiveResult(shadowOf(list.getActivity()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(reasons.getActivity()).getResultIntent());
        waitFor(() -> list.getListTopics().size() == 19);
        // The server's first recycled topic must carry the reason that was chosen.
        JsonObject deleted = server(ApiUrls.topicApiUrl("getRecycledTopics") + "?bbsid=bbs3001").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("与小组无关", deleted.get("delReason").getAsString());
    }

    @Test
    public void draftBoxReopensADraftInTheEditor() throws Exception {
        // The draft is stored locally for this user and group with isNormalSave set to 1, which is
        // what the draft box lists.
        TopicHistory draft = new TopicHistory();
        draft.setUuid("d1");
        draft.setUid("100001");
        draft.setGroupId("3001");
        draft.setGroupBBSId("bbs3001");
        draft.setTitle("未完的话题");
        draft.setContent("");
        draft.setIsNormalSave(1);
        TopicHistoryDao.getInstance(RuntimeEnvironment.getApplication()).update(draft);
        TopicFolder box = new TopicFolder();
        // A folder with id -1 is what onFolderItemClick treats as the draft box.
        box.setId(-1);
        open().adapterListener.onFolderItemClick(box, null);
        DraftBoxFragment drafts = nextFragment(list.getActivity(), DraftBoxFragment.class);
        assertEquals("未完的话题", drafts.listView.getItemAtPosition(0));
        drafts.listView.performItemClick(null, 0, 0);
        CreateTopicActivityNew editor = next(drafts.getActivity(), CreateTopicActivityNew.class);
        assertEquals("未完的话题", editor.titleView.getText().toString());
        editor.submit.performClick();
        TestApp.waitFor(editor::isFinishing);
        // Submitting the draft from the editor removes it, leaving no drafts for group 3001.
        assertEquals(0, TopicHistoryDao.getInstance(RuntimeEnvironment.getApplication()).getDraftCount("3001", "bbs3001"));
    }

    @Test
    public void resourceEntryListsTheGroupsResources() throws Exception {
        open().headMenuListener.onResourceClick();
        ResourceListFragment resources = nextFragment(list.getActivity(), ResourceListFragment.class);
        ListView view = resources.listView;
        TestApp.waitFor(() -> view.getAdapter() != null && view.getCount() == 1);
        assertEquals("高数公式表", view.getItemAtPosition(0));
    }

    @Test
    public void reloadedOfflineTheListShowsItsSavedFirstPageOnce() throws Exception {
        open();
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.reload();
        // Advances the main looper's clock by a second so that delayed work runs. Exactly 20 rows
        // must remain, so the check fails both if the saved page is dropped and if it is added
        // twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, list.getListTopics().size());
    }

    @Test
    public void choosingInAFolderReturnsTheTopicsCheckedThereAndInAFolderOpenedFromIt() throws Exception {
        // Sets up 作业 (702) to hold topic t5003 and folder 课件资料 (701), which in turn holds t5002.
        server(ApiUrls.topicApiUrl("moveTopic") + "?uuid=t5002&folderId=701");
        server(ApiUrls.topicApiUrl("moveTopic") + "?uuid=t5003&folderId=702");
        server(ApiUrls.topicApiUrl("moveFolder") + "?bbsid=bbs3001&folderId=701&parentId=702");
        TopicFolder homework = new TopicFolder();
        homework.setId(702);
        homework.setName("作业");
        // The folder screen is opened directly in choice mode, with the folder and group it needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicListInFolderActivity.class).putExtra("folder", homework)
                .putExtra("groupInfo", new Gson().fromJson(server(ApiUrls.groupInfoUrl("3001", "", "", 0)).get("data"), Group.class))
                .putExtra("group_choiceModel", true);
        TopicListInFolderActivity folder = Robolectric.buildActivity(TopicListInFolderActivity.class, intent).setup().get();
        // The topic count excludes the folder row.
        waitFor(() -> folder.topics.size() == 1);
        // 洛必达法则 checked, then the folder 课件资料 in it opened and 导数的几何意义 checked there
        folder.listView.performItemClick(null, 1, 1);
        // Row 1 is the topic that gets checked; row 0 is the inner folder, which opens a second
        // folder screen.
        folder.listView.performItemClick(null, 0, 0);
        TopicListInFolderActivity inner = next(folder, TopicListInFolderActivity.class);
        waitFor(() -> inner.topics.size() == 1);
        inner.listView.performItemClick(null, 0, 0);
        inner.submit.performClick();
        // The inner screen's result is handed back so that the outer one can merge the topic
        // checked there with its own.
        shadowOf(folder).receiveResult(shadowOf(folder).getNextStartedActivityForResult().intent, shadowOf(inner).getResultCode(),
                shadowOf(inner).getResultIntent());
        List<String> chosen = new ArrayList<>();
        for (Topic topic : shadowOf(folder).getResultIntent().<Topic>getParcelableArrayListExtra("selectTopicList")) {
            chosen.add(topic.getTitle());
        }
        // The topic chosen in the inner folder comes first, then the one checked in the outer
        // folder.
        assertEquals("[导数的几何意义, 洛必达法则]", chosen.toString());
    }
}
