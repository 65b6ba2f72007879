/*
 * Shows one group's topics in three parts: pinned topics in topics, folders plus a local draft
 * folder in folders, and paged topics in listTopics, all three rendered by a single
 * TopicRootAdapter. A normal load runs loadTopics, then onGroupResult, then applyTopicList, which
 * starts requestTopics, then onTopicsResult, then applyTopicPage. Without network, the same apply
 * methods read JSON cached per account, group and page. Background parsing in
 * TopicCompleteListener marks topics and folders as unread against groupUpdateTime, and the
 * lastValue cursor with pageIndex drives paging. In choice mode the user picks topics and folders
 * into currentTopics and currentFolders, which already hold the fixed entries, and the picks go
 * back by activity result or GroupListManager's callback. EventBus subscribers, TopicEventHub and
 * TopicMoveManager listeners keep the lists in step after top, highlight, delete, move or edit
 * actions made here or on other screens.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.group.module.TopicOffsetData2;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.TopicFolderListActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.widget.TopicHeadMeunBar;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.MsgLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.SimpleData;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TMsg;
import com.fanzhou.widget.ListFooter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import lib.app.link.route.IntentBuilder;
import app.config.ApiUrls;
import app.core.account.PhoneBindHelper;
import app.core.account.LoginChecker;
import lib.app.mobile.attach.AttachmentBinder;
import base.app.study.cache.TopicCache;
import app.media.upload.ChatManager;
import lib.app.mobile.circle.TopicEventManager;
import lib.app.mobile.circle.event.GroupChatStateEvent;
import lib.app.mobile.circle.event.GroupLabelStateEvent;
import lib.app.mobile.circle.event.GroupManagerEvent;
import lib.app.mobile.circle.event.GroupShowUnitEvent;
import lib.app.mobile.circle.event.TopicRefreshEvent;
import lib.app.mobile.circle.folder.CourseClassHelper;
import lib.app.mobile.circle.folder.TopicMoveManager;
import lib.app.mobile.circle.helper.ActiveTopicOpener;
import lib.app.mobile.circle.helper.TopicDataParser;
import lib.app.mobile.circle.manager.DraftBoxFragment;
import app.core.group.data.FeedbackSdk;
import app.core.group.data.ResourceListFragment;
import app.core.group.data.GroupListManager;
import lib.app.mobile.circle.manager.TopicBaseFragment;
import lib.app.mobile.circle.manager.TopicEventHub;
import lib.app.mobile.circle.page.DeleteReasonFragment;
import lib.app.mobile.circle.page.TopicOpenedEvent;
import app.core.group.cache.GroupTopicCacheDao;
import lib.app.mobile.circle.storage.TopicFolderDao;
import lib.app.mobile.circle.storage.TopicHistoryDao;
import lib.app.mobile.circle.storage.TopicPageCacheDao;
import cloud.belrafen.CloudFolderChooser;
import lib.app.mobile.cloud.CloudSaveManager;
import app.core.mobile.chat.ChatConstants;
import lib.app.mobile.config.PopupMenuHelper;
import app.core.mobile.common.ThreadPools;
import app.core.mobile.share.SourceShareHelper;
import lib.app.mobile.media.status.TopicStatusLoader;
import lib.app.mobile.parser.AttachmentParser;
import app.recent.RecentRecordManager;
import lib.app.mobile.share.AttachmentActions;
import app.core.stats.GroupStats;
import lib.app.mobile.utils.CloneUtils;
import common.util.PreferenceUtils;
import lib.app.select.choice.SelectedGroupStore;
import lib.app.select.choice.SelectedItemStore;
import lib.app.support.click.ActionGuard;
import app.core.common.log.Logger2;
import app.core.base.nav.ActivityNavigator;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import lib.json.parse.token.TypeTokenHelper;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;
import lib.json.GsonProvider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 话题列表
 */
@NBSInstrumented
public class TopicRootListFragment extends TopicBaseFragment implements View.OnClickListener {

    /**
     * Request codes handled in onActivityResult. The literal 65298 is used in the same way by
     * openCreateTopic and the draft dialog, and REQUEST_CODE_GROUP_CHAT and
     * REQUEST_CODE_DELETE_REASON are handled there too.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 4065;
    public static final int REQUEST_CODE_FOLDER_RESULT = 4066;
    public static final int REQUEST_CODE_EDIT_FOLDER = 4067;
    public static final int REQUEST_CODE_FOLDER_LIST = 4068;

    /**
     * Loader ids for the pinned list, one page of topics and folders, and a folder delete. Each is
     * one above the last, so they stay distinct, and TopicLoaderCallbacks and
     * TopicCompleteListener switch on them.
     */
    public static final int TOPIC_LOADER_ID = 0xF021;
    public static final int TOPIC_PAGE_LOADER_ID = TOPIC_LOADER_ID + 1;
    public static final int FOLDER_DELETE_LOADER_ID = TOPIC_PAGE_LOADER_ID + 1;

    /**
     * Id of the topic-detail loader, which is driven by TopicDetailCallback instead of
     * TopicLoaderCallbacks.
     */
    public static final int DYNAMIC_LOADER_ID = 19;
    /**
     * TOPIC_LIST_TYPE goes into every list and page URL built here. PAGE_SIZE is the page size
     * that requestTopics asks for.
     */
    public static final int TOPIC_LIST_TYPE = 720;
    public static final int PAGE_SIZE = 20;
    /**
     * Used as flag values 0 and 1 throughout. As a folder id, 0 marks the root level that this
     * screen shows, which the move listeners test for.
     */
    public static final int ZERO_VALUE = 0;

    public static final int ONE_VALUE = 1;
    /**
     * Argument key read in onCreateView. When its value is true, loadTopics and requestTopics keep
     * the loading overlay hidden.
     */
    public static String LOAD_STATE_KEY = "load_state";
    /**
     * Appended to the account puid to form the preference key that stores the group's
     * showReplyByClass. onCreateView writes it, and setCourseClassItem reads it back after a class
     * of "-1" has zeroed the live value.
     */
    public static final String REPLY_BY_CLASS_SUFFIX = "_showReplyByClass";
    public static final int REQUEST_CODE_GROUP_CHAT = 61416;//圈子群聊请求码
    public static final int REQUEST_CODE_DELETE_REASON = 4072;

    /**
     * Shared pool that saveDrafts uses so the draft database updates run off the main thread.
     */
    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Pinned topics, replaced as a whole by applyTopicList and changed by the top and untop
     * events. The adapter holds this exact list object, like folders and listTopics, so the code
     * changes all three in place and then notifies the adapter.
     */
    public List<Topic> topics = new ArrayList<>();
    /**
     * Folders shown at the root. When a draft folder exists it has id -1 and sits first, followed
     * by the server folders; applyTopicPage rebuilds the list and refreshDraftFolder patches it.
     */
    public ArrayList<TopicFolder> folders = new ArrayList<>();
    public Activity activity;
    public Handler handler = new Handler();
    /**
     * Paged topics. A first page (blank lastValue) replaces them and each later page is appended;
     * removeTopic, updateTopic and the TopicEventHub callbacks edit them in place.
     */
    public ArrayList<Topic> listTopics = new ArrayList<>();
    /**
     * Reply order sent with each page request. A TopicRefreshEvent with action "topic_list"
     * changes it.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    /**
     * Read from the "group_choiceModel" argument. It shows the title bar and done button, turns
     * item clicks into checkbox toggles, hides long-click menus and skips the draft prompt.
     */
    public boolean choiceMode;
    public UserAuth userAuth;
    public CourseGroupClassItem courseClassItem;
    /**
     * Copied from the LOAD_STATE_KEY argument. True means loads keep the loading overlay hidden.
     */
    public boolean loadStateFlag;
    /**
     * Kept so that a second call to showEditDraftDialog can dismiss the dialog already showing
     * before it builds a new one.
     */
    public CustomerDialog draftDialog;
    // 章节讨论
    public ChapterDiscuss chapterDiscuss;
    // 已选的话题及文件夹
    public SelectedItemStore<Parcelable> eventHelper;
    // 已选的圈子
    public SelectedGroupStore<Group> groupSelector;
    public boolean refreshing = true;
    // 固定的话题
    public List<Topic> fixedTopics = new ArrayList<>();
    // 固定的文件夹
    public List<TopicFolder> fixedFolders = new ArrayList<>();
    // 固定的群组
    public List<Group> fixedGroups = new ArrayList<>();
    /**
     * Paging cursor taken from the last page response. A blank value means the next page replaces
     * listTopics and the loading overlay may show; it is reset by requestTopics(true),
     * loadCachedTopics, onDestroyView and an "all" refresh event.
     */
    public String lastValue;
    /**
     * Deep copy of the topic whose deletion waits on DeleteReasonFragment. onActivityResult uses
     * it with the chosen reason under REQUEST_CODE_DELETE_REASON.
     */
    public Topic pendingDeleteTopic;
    // 圈子群聊id
    public String chatGroupId;
    /**
     * Set each time showTopicMenu builds a menu. The click handler reads it to choose between
     * copying the selected attachment and copying the whole topic turned into an attachment.
     */
    public boolean isAttachmentMenu = false;
    /**
     * The long-click menu that is currently showing. The scroll listener dismisses it on any
     * vertical scroll.
     */
    public PopupWindow popupWindow;
    /**
     * Created in onAttach and paused, resumed and released with the fragment lifecycle. Each
     * page's attachments are added to it, and its update listener redraws the adapter.
     */
    public AttachmentBinder topicBinder;
    /**
     * Created lazily by initLoaderHelper after the first page is applied. Its change callback only
     * redraws the list.
     */
    public TopicStatusLoader loaderHelper;
    /**
     * The group whose topics are shown. It comes from the "group" argument, and most methods
     * dereference it without a null check, so the argument is required.
     */
    public Group group;
    public View loadingView;
    public View reloadView;

    // 当前标签
    public TopicTagsInfo tagsInfo;

    /**
     * Keeps the root folder list in step with folder moves reported through TopicMoveManager. Id 0
     * stands for the root level: a folder moved out of it is dropped here, and a move into it
     * triggers a full reload.
     */
    public TopicMoveManager.FolderMoveListener folderListener = new TopicMoveManager.FolderMoveListener() {

        @Override
        public void onFolderMoved(TopicFolder oldFolder, TopicFolder newFolder, TopicFolder folder) {
            if (oldFolder == null || newFolder == null || folder == null)
                return;
            // Example: a folder moved from root (old id 0) into folder 12 is removed from folders
            // and the list is redrawn. A move from folder 12 to root (new id 0) reloads instead,
            // because the folder's position comes from the server.
            if (oldFolder.getId() == ZERO_VALUE) {

                removeFolder(folder);
                adapter.notifyDataSetChanged();
            }
            if (newFolder.getId() == ZERO_VALUE) {

                loadTopics();
            }
        }

        @Override
        public void onFolderChanged(TopicFolder folder) {
            // Returns early when the fragment is finishing. A change to the root folder refreshes
            // the paged list from its first page.
            if (isFinishing()) return;
            if (folder.getId() == ZERO_VALUE) requestTopics(true);
        }

    };

    /**
     * The same rule for single topics: a topic moved out of root is removed from both topic lists,
     * and a topic moved into root reloads the pinned list and pages.
     */
    public TopicMoveManager.TopicMoveListener topicListener = new TopicMoveManager.TopicMoveListener() {
        @Override
        public void onTopicMoved(TopicFolder oldFolder, TopicFolder newFolder, Topic topic) {
            if (oldFolder == null || newFolder == null || topic == null) return;
            if (oldFolder.getId() == ZERO_VALUE) removeTopic(topic);
            if (newFolder.getId() == ZERO_VALUE) loadTopics();
        }

        @Override
        public void onFolderChanged(TopicFolder folder) {
            if (folder == null) return;
            if (folder.getId() == ZERO_VALUE) loadTopics();
        }
    };
    /**
     * cacheHelper holds the raw JSON of the pinned-list response per account and group.
     * topicCacheHelper holds each page's raw JSON keyed by pageIndex, and both are read back when
     * the network is unavailable.
     */
    public GroupTopicCacheDao cacheHelper;
    public TopicPageCacheDao topicCacheHelper;

    /**
     * Number of pages applied since the last reset. It is the cache key for the page being saved
     * or read offline and is incremented after each page in applyTopicPage.
     */
    public int pageIndex = ZERO_VALUE;
    /**
     * Last-page flag from the newest page response. A value of 1 makes applyTopicPage show the
     * no-more footer; any other value leaves loading more enabled.
     */
    public int lastPage;

    /**
     * Time threshold in milliseconds for unread marks: topics created at or after it by other
     * users, and folders updated after it by others, are flagged as new. When GroupManager has no
     * stored time it falls back to the current time, so only items created from then on can be
     * flagged.
     */
    public long groupUpdateTime;// 圈子最新更新时间

    /**
     * Posts loadTopics to the main handler 50 ms later instead of running it at once. The tag name
     * is logged only for debugging.
     */
    @Override
    public void reload() {
        if (tagsInfo != null) Logger2.debug("TagName", tagsInfo.getName() + "");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTopics();
            }
        }, 50l);
    }

    public ArrayList<Topic> getListTopics() {
        return this.listTopics;
    }

    public UserAuth getUserAuth() {
        return this.userAuth;
    }

    /**
     * True only when the group exists and its join status is 1. TopicCompleteListener uses it to
     * decide whether unread marks apply at all.
     */
    public boolean isJoinedGroup() {
        return this.group != null && this.group.getStatus_join() == 1;
    }

    /**
     * Relies on the LinearLayoutManager installed in initView. Position 0 is the header menu bar,
     * so it counts as at the top while that header is visible.
     */
    public boolean isListAtTop() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() == 0;
    }

    //初始化话题列表
    public void loadTopics() {
        // With no network, the cached pinned-list JSON is fed to applyTopicList as cached data,
        // which then goes on to the cached first page; if nothing is cached nothing happens. With
        // network, the pinned list is fetched through TOPIC_LOADER_ID.
        if (!CommonUtils.isNetworkAvailable(activity)) {//无网络加载缓存话题和文件夹
            GroupInTopicCache cacheContent = cacheHelper.get(AccountManager.getInstance().getAccount().getPuid(), group.getId());
            if (cacheContent != null) applyTopicList(cacheContent.getCacheContent(), null, true);
        } else {//有网络加载网络话题和文件夹
            if (isFinishing()) return;
            // initLoader reuses an existing loader with the same id and ignores new arguments.
            // Destroying it first makes every call run a fresh request with the URL built below.
            getLoaderManager().destroyLoader(TOPIC_LOADER_ID);
            String s;
            // A real tag uuid selects the tag-filtered URL. A uuid of "-1" (all tags), an empty
            // uuid or no tag at all builds the same unfiltered group URL.
            if (tagsInfo != null && !TextUtils.isEmpty(tagsInfo.getUuid())) {
                if (!TextUtils.equals(tagsInfo.getUuid(), "-1")) {//按标签筛选
                    s = ApiUrls.getTagTopicListUrl(AccountManager.getInstance().getAccount().getPuid(), tagsInfo.getUuid(), group.getBbsid(), TOPIC_LIST_TYPE, 0, CourseClassHelper.getParam(courseClassItem, 1));
                } else {
                    s = ApiUrls.getTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOPIC_LIST_TYPE, ZERO_VALUE, 0, CourseClassHelper.getParam(courseClassItem, 1), "0");
                }
            } else {
                s = ApiUrls.getTopicListUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOPIC_LIST_TYPE, ZERO_VALUE, 0, CourseClassHelper.getParam(courseClassItem, 1), "0");
            }
            Bundle args = new Bundle();
            args.putString("apiUrl", s);

            // The overlay shows only when LOAD_STATE_KEY was false. The reload view is hidden
            // because a new attempt is starting.
            if (loadStateFlag) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
            reloadView.setVisibility(View.GONE);
            getLoaderManager().initLoader(TOPIC_LOADER_ID, args, new TopicLoaderCallbacks());
        }
    }

    /**
     * Turns a saved draft into a Topic for the editor. Author fields (puid, uid, photo, name) come
     * from the current account rather than the draft, and the uid is parsed as an int only when it
     * is non-empty.
     */
    private Topic historyToTopic(TopicHistory topicHistory) {
        Topic t = new Topic();
        t.setUuid(topicHistory.getUuid());
        t.setBbsid(topicHistory.getGroupId());
        t.setTitle(topicHistory.getTitle());
        Group g = new Group();
        g.setId(topicHistory.getGroupId());
        g.setBbsid(topicHistory.getGroupBBSId());

        t.setGroup(g);
        t.setCreate_puid(AccountManager.getInstance().getAccount().getPuid());
        if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid()))
            t.setCreaterId(Integer.parseInt(AccountManager.getInstance().getAccount().getUid()));
        t.setPhoto(AccountManager.getInstance().getAccount().getPic());
        t.setCreate_time(topicHistory.getCreateTime());
        t.setUpdate_time(topicHistory.getUpdateTime());
        t.setContent(topicHistory.getContent());
        t.setCreaterName(AccountManager.getInstance().getAccount().getName());

        // Only rich-text drafts (isRtf 1) get EditorData. showEditDraftDialog opens the editor
        // only when EditorData exists, so other drafts cannot be reopened from that prompt.
        if (topicHistory.getIsRtf() == 1) {
            EditorData editorData = new EditorData();

            editorData.setId(topicHistory.getUuid());
            editorData.setContent(topicHistory.getRtfContent());
            editorData.setTitle(topicHistory.getTitle());
            editorData.setNoteContent(topicHistory.getNoteContent());


            t.setEditorData(editorData);
        }
        // Attachments stay null when the draft stored none, so setAttachment below receives null
        // rather than an empty list.
        ArrayList<Attachment> attachment = null;
        String attachmentString = topicHistory.getAttachments();
        if (!TextUtils.isEmpty(attachmentString)) {
            attachment = AttachmentParser.parse(attachmentString);
        }

        // Note content is parsed by ContentItems to extract its embedded images, which are copied
        // field by field into TopicImage objects, with local path, URLs, sizes, thumbnail data and
        // the original-upload flag.
        if (!TextUtils.isEmpty(topicHistory.getNoteContent())) {
            ContentItems contentItems = new ContentItems(activity);
            contentItems.setContentText(topicHistory.getNoteContent());
            List<NoteImage> noteImageList = contentItems.getAllNoteImages();


            if (noteImageList != null && !noteImageList.isEmpty()) {
                List<TopicImage> topicImages = new ArrayList<>();
                for (NoteImage noteImage : noteImageList) {
                    TopicImage topicImage = new TopicImage();
                    topicImage.setLocalPath(noteImage.getLocalPath());
                    topicImage.setImgUrl(noteImage.getImgUrl());
                    topicImage.setHeight(noteImage.getHeight());
                    topicImage.setWidth(noteImage.getWidth());
                    topicImage.setCode(noteImage.getCode());
                    topicImage.setPosition(noteImage.getPosition());
                    topicImage.setLitimg(noteImage.getLitimg());
                    topicImage.setLitWidth(noteImage.getLitWidth());
                    topicImage.setLitHeight(noteImage.getLitHeight());
                    topicImage.setUploadOriginal(noteImage.isUploadOriginal());
                    topicImages.add(topicImage);
                }
                t.setContent_imgs(topicImages);
            }
        }
        // Marked as read, so a reopened draft never carries the unread flag.
        t.setTags(topicHistory.getTags());
        t.setAttachment(attachment);
        t.setAlreadlyRead(0);

        // The label list is stored as a JSON array of TopicTagsInfo. An empty parse result leaves
        // the topic's label unset.
        String label_list_str = topicHistory.getLabel_list();
        if (!TextUtils.isEmpty(label_list_str)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeTokenHelper<List<TopicTagsInfo>>() {
            }.getType();
            // For any non-null Gson the instanceof test is true, so the instrumented fromJson call
            // is the branch that actually runs.
            List<TopicTagsInfo> label_list = !(gson instanceof Gson) ? gson.fromJson(label_list_str, type) : NBSGsonInstrumentation.fromJson(gson, label_list_str, type);
            if (label_list != null && !label_list.isEmpty()) {
                t.setLabel(label_list);
            }
        }
        return t;
    }

    /**
     * True when title, content and images are all empty while at least one attachment exists.
     * showTopicMenu then treats the first attachment as the topic's payload, so it relies on the
     * list being non-empty.
     */
    private boolean isTopicEmpty(Topic topic) {
        boolean titleEmpty = StringUtils.isEmpty(topic.getTitle());
        boolean contentEmpty = StringUtils.isEmpty(topic.getContent());
        boolean noteImageEmpty = topic.getContent_imgs() == null || topic.getContent_imgs().isEmpty();
        boolean noteAttachEmpty = topic.getAttachment() == null || topic.getAttachment().isEmpty();
        return titleEmpty && contentEmpty && noteImageEmpty && !noteAttachEmpty;
    }

    /**
     * Does nothing when the list is already at position 0 or the fragment is finishing.
     */
    public void scrollToTop() {
        if (!isFinishing()) {
            if (recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
                int visiblePos = layoutManager.findFirstVisibleItemPosition();
                if (visiblePos == 0) return;
                // Example: if item 40 is the last one visible, the list jumps to 10 first, so the
                // smooth scroll to 0 only crosses about ten rows.
                if (lastVisiblePos > 10) recyclerView.scrollToPosition(10);
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * The listener is told each time setUserAuth stores a new permission set.
     */
    public void setOnUserAuthListener(OnUserAuthListener userAuthListener) {
        this.userAuthListener = userAuthListener;
    }

    /**
     * Registers with EventBus only if not already registered, since registering twice throws. The
     * draft-recovery prompt is skipped in choice mode.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        if (choiceMode) return;
        showEditDraftDialog();
    }

    /**
     * Branches on the request code first and then on the result code, because several codes give
     * their own meaning to custom result codes such as 1 and 3.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                // A friend-validation result only needs the rows drawn again.
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_FOLDER_RESULT) {
            // Result of moving a topic into a folder.
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;

                Bundle bundle = data.getExtras();

                // The presence of "needFulsh" triggers removal, but the topic removed is
                // movingTopic, which openTopicFolderList stored.
                Topic topic = bundle.getParcelable("needFulsh");
                if (topic != null) removeTopic(movingTopic);

                List<TopicFolder> topicFolders = bundle.getParcelableArrayList("folderList");
                // The folder list is replaced only when the returned list is longer. For example,
                // 3 local folders and 4 returned are replaced, while 3 and 3 stay as they are.
                if (topicFolders != null && topicFolders.size() > folders.size()) {
                    folders.clear();
                    folders.addAll(topicFolders);
                    adapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) return;
                int type = data.getIntExtra("folderType", ZERO_VALUE);
                if (type == ONE_VALUE) {
                    // 返回参数是1，表示在圈子中更改文件夹名称
                    TopicFolder topicFolderRes = data.getParcelableExtra("topicFolder");
                    if (topicFolderRes == null) return;
                    // Finds the folder by id and renames only the first match, then stops.
                    for (TopicFolder topicFolder : folders) {
                        if (topicFolder.getId() == topicFolderRes.getId()) {
                            topicFolder.setName(topicFolderRes.getName());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_FOLDER_LIST) {
            //分组选择结果：完成
            if (resultCode == Activity.RESULT_OK) {
                // Result of a folder or draft-box screen opened from openFolder. RESULT_OK
                // finishes this activity with OK so the selection is complete; custom code 1
                // carries an updated selection, code 3 asks for a draft recount, and any other
                // result with a non-empty "needFulsh" list triggers a reload.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == 1 && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    List<Topic> topicList = bundle.getParcelableArrayList("selectTopicList");
                    List<TopicFolder> folderList = bundle.getParcelableArrayList("selectTopicFolderList");


                    // selectedTopics is rebuilt from the returned list, and refreshDoneButton
                    // below merges it into currentTopics and removes entries with the same id.
                    if (topicList != null && topicList.size() > ZERO_VALUE) {
                        if (selectedTopics != null && selectedTopics.size() > 0) selectedTopics.clear();
                        for (int i = 0; i < topicList.size(); i++) {
                            long topicId = topicList.get(i).getId();
                            if (currentTopics != null && currentTopics.size() > 0) {
                                for (int j = 0; j < currentTopics.size(); j++) {
                                    if (currentTopics.get(j).getId() != topicId) {
                                        selectedTopics.add(topicList.get(i));
                                    }
                                }
                            } else {
                                selectedTopics.add(topicList.get(i));
                            }
                        }
                    } else {
                        // An empty or missing topic list clears the selection from sub-screens.
                        selectedTopics.clear();
                    }

                    // The same rebuild for folders, compared by int id against currentFolders.
                    if (folderList != null && folderList.size() > ZERO_VALUE) {
                        if (selectedFolders != null && selectedFolders.size() > 0) selectedFolders.clear();
                        for (int n = 0; n < folderList.size(); n++) {
                            int folderId = folderList.get(n).getId();
                            if (currentFolders != null && currentFolders.size() > 0) {
                                for (int m = 0; m < currentFolders.size(); m++) {
                                    if (currentFolders.get(m).getId() != folderId) {
                                        selectedFolders.add(folderList.get(n));
                                    }
                                }
                            } else {
                                selectedFolders.add(folderList.get(n));
                            }
                        }
                    } else {
                        selectedFolders.clear();
                    }
                    // Updates currentTopics, currentFolders and the done button's count from the
                    // rebuilt selections.
                    refreshDoneButton();
                }
            } else if (resultCode == 3) {
                // The draft box changed, so the synthetic draft folder is recounted.
                refreshDraftFolder();
            } else if (data != null) {
                // Any other result reloads only when it carries a non-empty "needFulsh" list.
                Bundle bundle = data.getExtras();
                if (bundle == null) return;

                ArrayList<Parcelable> needFlushList = bundle.getParcelableArrayList("needFulsh");
                if (needFlushList == null || needFlushList.isEmpty()) return;

                loadTopics();
            }
        } else if (requestCode == 65298) {
            // Result of the topic editor, whether opened for a new topic or a draft. A positive
            // TopicId means a topic was posted, so the lists reload.
            if (data != null) {
                long mTopicId = data.getLongExtra("TopicId", 0);
                if (mTopicId > 0) loadTopics();
            }

            // A cancelled editor may still have changed drafts, so the draft folder is recounted.
            if (resultCode == Activity.RESULT_CANCELED) {
                refreshDraftFolder();
            }
        } else if (requestCode == REQUEST_CODE_GROUP_CHAT) {
            // A chat created from openCreateChat returns its id in the "data" bundle. Storing it
            // on the group makes hasGroupChat true for later chat clicks.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) return;
                String chatGroupId = bundle.getString("groupChatId");
                if (!StringUtils.isEmpty(chatGroupId)) group.setGroupChatId(chatGroupId);
            }
        } else if (requestCode == REQUEST_CODE_DELETE_REASON) {
            // Runs the delete only when a pending topic exists. The reason string goes to the
            // server with the request.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String reason = data.getStringExtra("reasonName");
                if (pendingDeleteTopic != null) deleteTopicWithReason(pendingDeleteTopic, reason);
            }
        }
    }

    /**
     * Creates the attachment binder and DAOs and registers three listeners with singletons.
     * onDestroy removes the same listeners, so the two must stay paired or a finished fragment
     * would keep receiving callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The binder exists before the view, and initView later hands it to the adapter.
        this.topicBinder = new AttachmentBinder(getActivity(), helperListener);
        cacheHelper = GroupTopicCacheDao.getInstance(activity);
        topicCacheHelper = TopicPageCacheDao.getInstance(activity);
        TopicMoveManager.getInstance().addListener(topicListener);
        TopicEventHub.getInstance().addTopicListener(topicEventListener);
        TopicMoveManager.getInstance().addListener(folderListener);
        eventHelper = SelectedItemStore.getInstance();
        groupSelector = SelectedGroupStore.getInstance();
    }

    //back键点击事件
    @Override
    public boolean onBackPressed() {
        // A fragment on the back stack is popped first and this screen stays (returns false).
        // Otherwise the activity finishes, and in choice mode it first sets result code 1 with the
        // selection.
        FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return false;
        }
        Intent requestData = new Intent();
        Bundle bundle = new Bundle();
        // Selections from sub-screens are added to the current selection, skipping any item that
        // current already contains by equals.
        if (choiceMode) {
            if (selectedTopics != null && selectedTopics.size() > 0) {
                for (int i = 0; i < selectedTopics.size(); i++) {
                    if (!currentTopics.contains(selectedTopics.get(i))) {
                        currentTopics.add(selectedTopics.get(i));
                    }
                }
            }

            if (selectedFolders != null && selectedFolders.size() > 0) {
                for (int i = 0; i < selectedFolders.size(); i++) {
                    if (!currentFolders.contains(selectedFolders.get(i))) {
                        currentFolders.add(selectedFolders.get(i));
                    }
                }
            }

            // The "selectGroup" list holds this group once for each selected folder; for example,
            // 3 folders give a list of 3 identical group entries.
            if (currentFolders != null && currentFolders.size() > 0) {
                ArrayList<Group> groupList = new ArrayList<>();
                for (int i = 0; i < currentFolders.size(); i++) {
                    groupList.add(group);
                }
                groupSelector.add(group);
                bundle.putParcelableArrayList("selectGroup", groupList);
            }

            // The lists are cast to ArrayList for the bundle, which holds because currentTopics
            // and currentFolders are always ArrayList instances here.
            bundle.putParcelableArrayList("selectTopicList", (ArrayList) currentTopics);
            bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList) currentFolders);
            requestData.putExtras(bundle);
            getActivity().setResult(1, requestData);
        }
        getActivity().finish();
        return true;
    }

    /**
     * Done button in choice mode: it sorts and removes duplicates from both lists, reverses the
     * topics, and hands the selection to finishWithSelection.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btnRight) {
            currentTopics = sortTopicsById(currentTopics);
            currentFolders = sortFoldersById(currentFolders);
            if (null != currentTopics && currentTopics.size() > 0) {
                // sortTopicsById orders by id as a string, so reversing gives descending string
                // order. Example: ids 9, 12, 10 sort to "10", "12", "9" and are reversed to 9, 12,
                // 10.
                Collections.reverse(currentTopics);
            }
            finishWithSelection();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Instrumentation hooks bracket view creation and end just before the view is returned.
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment", container);
        Bundle args = getArguments();
        group = args.getParcelable("group");
        // The group's own showReplyByClass is saved under the account key before any class filter
        // may zero it, so setCourseClassItem can restore it later.
        if (group != null && group.getGroupAuth() != null) {
            int showReplyByClass = group.getGroupAuth().getShowReplyByClass();
            PreferenceUtils.putInt(activity, AccountManager.getInstance().getAccount().getPuid() + REPLY_BY_CLASS_SUFFIX, showReplyByClass);
        }
        // All arguments are read here, so the load calls at the end of this method see the right
        // mode, tag and class.
        choiceMode = args.getBoolean("group_choiceModel", false);
        loadStateFlag = args.getBoolean(LOAD_STATE_KEY);
        courseClassItem = args.getParcelable("courseGroupClassInfo");
        chapterDiscuss = args.getParcelable("chapterDiscuss");
        tagsInfo = args.getParcelable("topicTagsInfo");
        // A class id of "-1" turns off reply-by-class on the live group auth.
        if (courseClassItem != null && StringUtils.isEqual(courseClassItem.getClassId(), "-1")) {
            if (group != null && group.getGroupAuth() != null) {
                group.getGroupAuth().setShowReplyByClass(0);
            }
        }

        // In choice mode the fixed groups, topics and folders from the caller are stored. Fixed
        // topics and folders are also put into the current selection, so they count on the done
        // button and show as selected.
        if (choiceMode) {
            fixedGroups = args.getParcelableArrayList("fixedGroupList");
            if (fixedGroups == null) fixedGroups = new ArrayList<>();

            List<Topic> fixedTopics = args.getParcelableArrayList("fixedTopicList");
            List<TopicFolder> fixedFolders = args.getParcelableArrayList("fixedTopicFolderList");
            // The fixed lists are final-like fields, so they are cleared and filled in place
            // instead of replaced.
            if (fixedTopics != null && fixedTopics.size() > 0) {
                this.fixedTopics.clear();
                this.fixedTopics.addAll(fixedTopics);
                this.currentTopics.addAll(this.fixedTopics);
            }

            if (fixedFolders != null && fixedFolders.size() > 0) {
                this.fixedFolders.clear();
                this.fixedFolders.addAll(fixedFolders);
                this.currentFolders.addAll(this.fixedFolders);
            }
        }
        // 记录最近访问的圈子
        if (group.getDeptId() < 9000)
            RecentRecordManager.getInstance().addGroupRecord(getActivity(), group);
        // The view is built before loading, because loadTopics and requestTopics touch
        // loadingView, reloadView and the adapter.
        View contentView = inflater.inflate(R.layout.fragment_topic_list2, container, false);
        initView(contentView);
        // The unread threshold must be set before the first response is parsed in the background.
        loadGroupUpdateTime();

        // Choice mode loads only the paged list, without pinned topics. Otherwise only groups with
        // extendType 1 load here; other groups wait for loadTopics, reload or setCourseClassItem
        // to be called.
        if (choiceMode) {
            requestTopics(true);
        } else {
            if (group != null && group.getExtendType() == 1)
                loadTopics();
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
        return contentView;
    }

    /**
     * Listeners are removed and the binder released before the superclass call. EventBus
     * unregisters last, after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        TopicEventHub.getInstance().removeTopicListener(topicEventListener);
        topicBinder.release();
        TopicMoveManager.getInstance().removeListener(topicListener);
        TopicMoveManager.getInstance().removeListener(folderListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Clearing the cursor makes the first page after a new view replace listTopics instead of
     * appending to it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        lastValue = "";
    }

    /**
     * The audio player window is dismissed 500 ms later on the main handler, and attachment
     * playback in the binder is paused.
     */
    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicRootListFragment.class.getName(), this);
        super.onPause();
        handler.postDelayed(() -> AudioPlayerController.getInstance().dismissWindow(), 500);
        topicBinder.pause();
    }


    /**
     * Uses the default EventBus thread mode, so it runs on the thread that posted the event.
     * updatePage below also receives every TopicRefreshEvent, so actions meant for it arrive here
     * as well and fall to the last branch.
     */
    @Subscribe
    public void onRefreshData(TopicRefreshEvent event) {
        if (isFinishing()) return;

        // "all" resets the cursor and rereads the stored group update time, falling back to now
        // when none is stored, before it reloads.
        if (event.getAction().equals("all")) {

            lastValue = "";

            GroupManager gm = GroupManager.getInstance(getActivity());
            groupUpdateTime = gm.getGroupUpdateTime(getActivity(), AccountManager.getInstance().getAccount().getUid(), group.getId());
            if (groupUpdateTime == 0) groupUpdateTime = System.currentTimeMillis();

            if (tagsInfo != null) {
                // Reloads when the event's tag equals this fragment's tag, or when this fragment
                // shows all tags ("-1") and the event names a specific tag. Example: an event for
                // tag "abc" reloads both the "abc" fragment and the all-tags fragment, while an
                // event for "-1" does not reload the "abc" fragment.
                if (TextUtils.equals(event.getTagId(), tagsInfo.getUuid())
                        || (!StringUtils.isEqual(event.getTagId(), "-1") && StringUtils.isEqual(tagsInfo.getUuid(), "-1")))
                    loadTopics();
            } else {
                loadTopics();
            }
        } else if (event.getAction().equals("topic_list")) {
            // "topic_list" changes the reply order and refreshes from the first page.
            int orders = event.getOrder();
            replyOrder.setOrders(orders);
            requestTopics(true);
        } else {
            // Any other action is compared with the mission aid in each pinned active topic's
            // first attachment. The first match has its unread flag cleared and the handler
            // returns.
            if (topics == null || topics.isEmpty()) return;
            for (Topic topic : topics) {
                if (topic.isActiveTopic()) {
                    Attachment attachment = (topic.getAttachment()).get(0);
                    if (attachment == null) continue;

                    AttMission attMission = attachment.getAtt_mission();
                    if (attMission == null || StringUtils.isBlank(attMission.getAid())) {
                        continue;
                    }
                    if (attMission.getAid().equals(event.getAction())) {
                        topic.setAlreadlyRead(0);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Instrumentation hooks bracket resume, and the binder resumes attachment playback.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
        super.onResume();
        topicBinder.resume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
    }

    /**
     * When the opened topic needs reloading, its detail is fetched 350 ms later through
     * loadTopicDetail, which receives the id and then the uuid as its last two arguments.
     * Otherwise the event's topic replaces the local copy at once.
     */
    @Subscribe
    public void onTopicOpend(final TopicOpenedEvent event) {
        final boolean getDetail = event.needReload();
        final Topic c = event.getTopic();
        if (getDetail) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadTopicDetail(c, "" + c.getId(), "" + c.getUuid());
                }
            }, 350);
        } else {
            updateTopic(c);
        }
    }

    //刷新是否"开启圈子群聊"状态
    @Subscribe
    public void refreshGroupInfoChatView(GroupChatStateEvent vo) {
        // Status 0 hides the chat entry. Any other status stores the chat id, which onChatClick
        // and openChatWithGroup prefer over the group's own id, and shows the entry.
        if (vo != null) {
            if (vo.status == 0) {
                if (headMenuBar != null) headMenuBar.hideChat();
            } else {
                chatGroupId = vo.chatId;
                if (headMenuBar != null) headMenuBar.showChat();
            }
        }
    }

    //刷新是否"开启圈子资料"状态
    @Subscribe
    public void refreshGroupInfoLabelView(GroupLabelStateEvent vo) {
        // Groups with extendType 1 always hide the resource entry, whatever the status. In that
        // branch headMenuBar is used without the null check the other branches have.
        if (group != null && group.getExtendType() == 1) {
            headMenuBar.hideResource();
        } else if (vo.status == 0) {
            if (headMenuBar != null) headMenuBar.hideResource();
        } else {
            if (headMenuBar != null) headMenuBar.showResource();
        }
    }

    //刷新是否"开启圈子单位"状态
    @Subscribe
    public void refreshGroupInfoShowUnit(GroupShowUnitEvent vo) {
        // Only the paged topics get the updated group object; pinned topics keep the one they
        // already hold.
        this.group.setIsShowCompanyValue(vo.value);
        if (listTopics != null && !listTopics.isEmpty()) {
            for (Topic topic : listTopics) {
                topic.setGroup(group);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }


    //刷新圈子管理人员身份
    @Subscribe
    public void refreshGroupMangerFlag(GroupManagerEvent vo) {
        // A null event keeps the current group, but the list is still reassigned and redrawn.
        if (vo != null) this.group = vo.group;
        if (listTopics != null && !listTopics.isEmpty()) {
            for (Topic topic : listTopics) {
                topic.setGroup(group);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread. "topic_and_folder" refreshes pages and folders from the first page,
     * and "Topic_Draft" recounts the draft folder.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updatePage(TopicRefreshEvent event) {
        if (isFinishing()) return;

        if (event.getAction().equals("topic_and_folder")) {
            requestTopics(true);
        } else if (event.getAction().equals("Topic_Draft")) {//草稿变化时刷新草稿箱
            refreshDraftFolder();
        }
    }

    /**
     * Arguments must include "group", which onCreateView reads and dereferences.
     */
    public static TopicRootListFragment newInstance(Bundle args) {
        TopicRootListFragment fragment = new TopicRootListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * View fields assigned in initView. They are null until onCreateView runs, and several
     * handlers check adapter or headMenuBar for null.
     */
    public TopicRootAdapter adapter;
    public SwipeRecyclerView recyclerView;
    public View titleBar;
    public Button leftButton;
    public TextView titleView;
    public Button rightButton;
    public TextView promptView;
    public ListFooter footer;
    public TopicHeadMeunBar headMenuBar;//头部对象

    /**
     * Created only once and after the first page arrives. Its onChanged callback just redraws the
     * list.
     */
    private void initLoaderHelper() {
        if (loaderHelper == null) {
            loaderHelper = new TopicStatusLoader(getActivity(), getLoaderManager());
            loaderHelper.setCallback(new TopicStatusLoader.Callback() {
                @Override
                public void onChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    // 选择状态的话题及话题文件夹
    public List<Topic> selectedTopics = new ArrayList<>();
    /**
     * selectedTopics and selectedFolders hold picks returned by sub-screens. currentTopics and
     * currentFolders hold the working selection, including fixed items, and the adapter queries
     * them with contains.
     */
    public List<TopicFolder> selectedFolders = new ArrayList<>();
    public List<Topic> currentTopics = new ArrayList<>();
    public List<TopicFolder> currentFolders = new ArrayList<>();

    /**
     * The prompt is hidden when any folder or paged topic exists; otherwise the tip text is
     * rebuilt and shown. Pinned topics are not counted here.
     */
    private void updateEmptyState() {
        if (!folders.isEmpty() || !listTopics.isEmpty()) {
            promptView.setVisibility(View.GONE);
        } else {
            updateEmptyTip();
            promptView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the synthetic draft folder with id -1 and the group's draft count, or returns null
     * when there are no drafts. openFolder sends id -1 to the draft box, and refreshDraftFolder
     * finds the folder by that id.
     */
    private TopicFolder createDraftFolder() {
        int count = TopicHistoryDao.getInstance(activity).getDraftCount(group.getId(), group.getBbsid());
        if (count <= 0) return null;
        TopicFolder draftFolder = new TopicFolder();
        draftFolder.setId(-1);
        draftFolder.setCount(count);
        draftFolder.setName(getString(R.string.comment_draftbox));
        return draftFolder;
    }

    /**
     * The callback, when set, receives the fixed groups (or null when there are none), the current
     * selection and a list holding only this group. The activity then finishes with RESULT_OK
     * whether or not a callback exists.
     */
    private void finishWithSelection() {
        GroupListManager.SelectionCallback callback = GroupListManager.getInstance().getCallback();
        if (callback != null) {
            List<Group> groups = new ArrayList<>();
            if (group != null) {
                groups.add(group);
                groupSelector.add(group);
            }
            if (fixedGroups != null && fixedGroups.size() > 0) {
                callback.onSelected(fixedGroups, currentTopics, currentFolders, groups);
            } else {
                callback.onSelected(null, currentTopics, currentFolders, groups);
            }
        }
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * One author puid per paged topic, in list order with duplicates kept; pinned topics are not
     * included.
     */
    private List<String> collectAuthorIds() {
        List<String> puids = new ArrayList<>();
        for (Topic t : listTopics) {
            puids.add(t.getCreate_puid());
        }
        return puids;
    }

    /**
     * The new chat is seeded with this group as its member source. chatCreateFrom 1 is passed on
     * unchanged, and the result comes back under REQUEST_CODE_GROUP_CHAT.
     */
    private void openCreateChat() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("selPersonInfo", selPersonInfo);
        b.putInt("chatCreateFrom", 1);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CODE_GROUP_CHAT);
    }

    /**
     * The editor receives the group, class, chapter discussion and, when present, the current tag
     * as the default label. Its result returns under 65298.
     */
    private void openCreateTopic() {
        Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
        Bundle bundle = new Bundle();
        if (tagsInfo != null) bundle.putParcelable("createTopicLable", tagsInfo);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65298);
    }

    /**
     * A stored time of 0 means none is recorded, so the current time becomes the unread threshold.
     */
    private void loadGroupUpdateTime() {
        GroupManager gm = GroupManager.getInstance(getActivity());
        groupUpdateTime = gm.getGroupUpdateTime(getActivity(), AccountManager.getInstance().getAccount().getUid(), group.getId());
        if (groupUpdateTime == 0) groupUpdateTime = System.currentTimeMillis();
    }

    /**
     * True only for the "all tags" entry, whose uuid is "-1". A null tag is not treated as all
     * tags here.
     */
    private boolean isTagsAll() {
        return tagsInfo != null && TextUtils.equals(tagsInfo.getUuid(), "-1");
    }

    /**
     * Binds the views, the header bar, the adapter and the footer. It must run before any load,
     * since results write to these views.
     */
    private void initView(View contentView) {
        titleBar = contentView.findViewById(R.id.viewTitleBar);
        if (choiceMode) {
            titleBar.setVisibility(View.VISIBLE);
        } else {
            titleBar.setVisibility(View.GONE);
        }

        leftButton = contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView = contentView.findViewById(R.id.tvTitle);
        if (group != null) titleView.setText(group.getName());

        rightButton = contentView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        refreshDoneButton();

        recyclerView = contentView.findViewById(R.id.rv_topic);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each scroll state change rechecks whether the footer belongs at the bottom. Starting a
        // drag also switches the floating audio window.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                checkLoadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any vertical movement closes an open long-click menu, so it does not stay
                // attached to a row that has moved.
                if (dy != 0 && popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        // The header bar's resource and chat buttons call headMenuListener.
        headMenuBar = new TopicHeadMeunBar(getContext());
        headMenuBar.setOnOperateCallbacks(headMenuListener);
        if (isTagsAll()) {
            recyclerView.addHeaderView(headMenuBar);
        } else {
            recyclerView.addHeaderView(headMenuBar);
        }

        // Without a course class, the resource entry is hidden for extendType 1, deptId 10000 or
        // isShowCircleCloud 0. Chat is hidden for isShowCircleChat 0 or deptId 10000, and
        // otherwise shown only when the group already has a chat id. With a course class both are
        // hidden.
        if (courseClassItem == null) {
            if ((group != null && group.getExtendType() == 1) || (group != null && group.getDeptId() == 10000) || (group != null && group.getIsShowCircleCloud() == 0)) {
                headMenuBar.hideResource();
            } else {//显示圈子资料
                headMenuBar.showResource();
            }

            if ((group != null && group.getIsShowCircleChat() == 0) || (group != null && group.getDeptId() == 10000)) {
                headMenuBar.hideChat();
            } else if (hasGroupChat()) {
                headMenuBar.showChat();
            } else {
                headMenuBar.hideChat();
            }
        } else {
            headMenuBar.hideResource();
            headMenuBar.hideChat();
        }

        // The adapter is given the three live lists, so every later in-place change shows after
        // notifyDataSetChanged.
        adapter = new TopicRootAdapter(getActivity(), topics, folders, listTopics);
        adapter.setAttachmentBinder(topicBinder);
        adapter.setChoiceMode(choiceMode);
        adapter.setCallback(adapterListener);

        footer = new ListFooter(getActivity());
        // Load-more handler. Offline, it applies the cached page for the current pageIndex after
        // 350 ms, or marks the footer as no-more and rechecks it 100 ms later when no cache
        // exists. Online, it requests the next page.
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!CommonUtils.isNetworkAvailable(activity)) {//无网络加载缓存话题和文件夹
                    GroupInTopicCache cacheContent = topicCacheHelper.get(AccountManager.getInstance().getAccount().getPuid(), group.getId(), pageIndex + "");
                    if (cacheContent != null) {
                        final String listStr = cacheContent.getCacheContent();
                        if (!TextUtils.isEmpty(listStr)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyTopicPage(listStr, null, true);
                                }
                            }, 350);
                        }
                    } else {
                        footer.setLoadEnable(true);
                        footer.setNoMore();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkLoadMore();
                            }
                        }, 100);
                    }
                } else {//有网络加载网络话题和文件夹
                    loadMoreTopics();
                }
            }
        });

        // The footer stays disabled until applyTopicPage decides whether more pages exist.
        footer.setLoadEnable(false);
        adapter.setFooter(footer);
        recyclerView.setAdapter(adapter);

        // The loading overlay starts hidden and the empty prompt starts hidden; the tip text is
        // prepared now so it is ready once a page comes back empty.
        loadingView = contentView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = contentView.findViewById(R.id.reload);
        promptView = contentView.findViewById(R.id.tv_prompt_message);
        updateEmptyTip();
        promptView.setVisibility(View.GONE);
    }

    /**
     * Add-member permission from the current user's group auth; false while no auth has been
     * loaded.
     */
    private boolean canAddMember() {
        return this.userAuth != null && this.userAuth.getGroupAuth() != null && this.userAuth.getGroupAuth().getAddMem() == 1;
    }

    /**
     * True when the group carries at least one circle label. In that case, with a specific tag and
     * extendType other than 1, folders and the draft folder are left out.
     */
    private boolean hasCircleLabel() {
        if (group != null) {
            List<TopicTagsInfo> topicTagsInfos = group.getCircleLabel();
            if (topicTagsInfos != null && !topicTagsInfos.isEmpty()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Dereferences group, so it needs a group; a blank chat id counts as none.
     */
    private boolean hasGroupChat() {
        return !StringUtils.isBlank(group.getGroupChatId());
    }

    private boolean canShowDataFolder() {
        return group.getHasRecs() > ZERO_VALUE || hasDataFolderAuth(group);
    }

    /**
     * Keeps the current cursor, so the request asks for the page after lastValue. If lastValue is
     * blank it loads the first page again.
     */
    private void loadMoreTopics() {
        requestTopics(false);
    }

    /**
     * The paged topics go through TopicCache under "topicList" instead of the bundle, and a null
     * folder means the root level.
     */
    private void openBatchEdit() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", null);
        bundle.putParcelable("group", group);
        TopicCache.getInstance().put("topicList", listTopics);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        BatchEditTopicFolderActivity.start(getActivity(), bundle);
    }

    /**
     * Acts only when the footer reports status 2. It compares the item count minus headers with
     * the visible span, so the footer shows only when the content is longer than the screen.
     */
    private void checkLoadMore() {
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePos = layoutManager.findLastVisibleItemPosition();
            int visiblePos = layoutManager.findFirstVisibleItemPosition();
            // Example: first visible 0 and last visible 7 give a span of 7. An adapter count of 12
            // with 1 header gives 11 > 7, so the no-more footer is enabled; with 6 items left it
            // is disabled instead.
            int visibleItemCount = lastVisiblePos - visiblePos;
            int totalItemCount = recyclerView.getAdapter().getItemCount() - adapter.getHeaders().size();

            if (totalItemCount > visibleItemCount) {
                footer.setLoadEnable(true);
                footer.setNoMore();
                adapter.setFooterEnabled(true);
            } else {
                adapter.setFooterEnabled(false);
                footer.setLoadEnable(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only in choice mode. Each call merges the sub-screen picks into the current selection,
     * then sorts and removes id duplicates so that calling it again does not double the entries.
     */
    private void refreshDoneButton() {
        if (choiceMode) {
            boolean noFixedGroup = fixedGroups.isEmpty();
            if (selectedTopics != null && selectedTopics.size() > 0) currentTopics.addAll(selectedTopics);

            if (selectedFolders != null && selectedFolders.size() > 0) currentFolders.addAll(selectedFolders);

            currentTopics = sortTopicsById(currentTopics);

            currentFolders = sortFoldersById(currentFolders);

            // With no topics, folders or fixed groups the button is disabled in gray and labelled
            // without a count.
            if (currentTopics.isEmpty() && currentFolders.isEmpty() && noFixedGroup) {
                rightButton.setEnabled(false);
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xFF999999);
            } else {
                // The count adds fixed groups. Example: 2 topics, 1 folder and 1 fixed group give
                // a label of done plus "(4)".
                int total = currentTopics.size() + currentFolders.size();
                if (fixedGroups != null && fixedGroups.size() > 0) total = total + fixedGroups.size();

                rightButton.setEnabled(true);
                rightButton.setText(getString(R.string.comment_done) + "(" + total + ")");
                rightButton.setTextColor(0xFF0099FF);
            }
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offline path after the pinned list: it resets to page 0 with a blank cursor and applies
     * the cached first page. When nothing is cached it shows a short no-data toast.
     */
    private void loadCachedTopics() {
        pageIndex = ZERO_VALUE;
        lastValue = "";
        GroupInTopicCache cacheContent = topicCacheHelper.get(AccountManager.getInstance().getAccount().getPuid(), group.getId(), pageIndex + "");
        if (cacheContent != null) applyTopicPage(cacheContent.getCacheContent(), null, true);
        else ToastUtils.showShort(getContext(), "暂无数据");
    }

    /**
     * Members with add permission get a message whose clickText part is a blue link to the topic
     * editor; others get plain text. The link range comes from indexOf, so clickText must appear
     * inside message.
     */
    private void updateEmptyTip() {
        if (group == null) return;
        if (hasJoinedGroup(group) && hasOperationAuth(group)) {
            String message = getString(R.string.topiclist_nothing);
            String clickText = getString(R.string.topiclist_nothing_wirte);
            int startIndex = message.indexOf(clickText);
            SpannableString spannableString = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    if (group.getStatus_join() == 1) {
                        promptView.setEnabled(true);
                        // When the app config requires a phone (NoPhone 0) and the account has
                        // none, the click asks for phone binding. Otherwise it checks login before
                        // opening the editor.
                        if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 &&//未绑定手机号时需先绑定
                                TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                            PhoneBindHelper.showBindPhone(getContext());
                        } else {
                            if (!LoginChecker.checkLogin(getContext(), false)) {
                                NBSActionInstrumentation.onClickEventExit();
                                return;
                            }
                            openCreateTopic();
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan, startIndex, startIndex + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(spannableString);
            promptView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Plain text without any link, for users who are not members or lack add permission.
            promptView.setText("没有话题");
        }
    }

    /**
     * Offered when the group has no chat yet. Confirming opens the create-chat screen.
     */
    private void showCreateGroupDialog() {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.pcenter_groupsetting_create_group_setting_message));
        dialog.setPositiveButton(getString(R.string.pcenter_contents_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openCreateChat();
                    }
                });

        dialog.setNegativeButton(getString(R.string.pcenter_contents_cancel), null);
        dialog.show();
    }

    /**
     * Asks whether to reopen a draft when any exist for this group. Confirming opens only the
     * first draft, and only when it is rich text.
     */
    private void showEditDraftDialog() {
        if (draftDialog != null && draftDialog.isShowing()) draftDialog.dismiss();

        // Drafts are looked up by the account uid, the group id and the bbsid.
        final List<TopicHistory> histories = TopicHistoryDao.getInstance(activity).getDrafts(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
        if (histories == null || histories.isEmpty()) return;

        draftDialog = new CustomerDialog(activity);
        draftDialog.setMessage(getString(R.string.topic_list_edit_dialog_message));
        draftDialog.setNegativeButton(getString(R.string.topic_list_edit_dialog_negative), null)
                .setPositiveButton(getString(R.string.topic_list_edit_dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the first draft in the order the DAO returns them.
                        Topic topic = historyToTopic(histories.get(ZERO_VALUE));
                        if (topic == null) return;

                        // Without EditorData the confirm button does nothing. The topic goes
                        // through TopicCache under "topic", and the editor's result returns under
                        // 65298.
                        if (topic.getEditorData() != null) {
                            Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("groupInfo", group);
                            TopicCache.getInstance().put("topic", topic);
                            bundle.putInt("from", ChatConstants.FROM_TOPIC_DRAFT);
                            intent.putExtra("args", bundle);
                            startActivityForResult(intent, 65298);
                        }
                    }
                });
        draftDialog.show();

        // Runs as soon as the dialog is shown, so every listed draft is marked whatever the user
        // chooses.
        saveDrafts(histories);
    }

    // 将草稿标记为非正常保存
    private void saveDrafts(final List<TopicHistory> topicHistories) {
        // Each draft is set to isNormalSave 0 and written back one by one on the shared executor.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (TopicHistory topicHistory : topicHistories) {
                    topicHistory.setIsNormalSave(0);
                    TopicHistoryDao.getInstance(activity).update(topicHistory);
                }
            }
        });
    }

    /**
     * Adds, replaces or removes the id -1 folder to match the current draft count, using the same
     * inclusion rule as applyTopicPage: extendType 1, all tags, or a group without circle labels.
     */
    private void refreshDraftFolder() {
        TopicFolder draftFolder = createDraftFolder();
        // With no folders, a draft folder is appended (as the only entry) when the rule allows.
        // The adapter is notified only if a draft folder exists.
        if (folders == null || folders.isEmpty()) {
            if (folders == null) folders = new ArrayList<>();
            if (draftFolder != null) {
                if (group != null && group.getExtendType() == 1) {
                    folders.add(draftFolder);
                } else if (isTagsAll()) {
                    folders.add(draftFolder);
                } else if (!hasCircleLabel()) {
                    folders.add(draftFolder);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            // Finds the existing draft folder by its id of -1.
            int position = -1;
            for (int i = 0; i < folders.size(); i++) {
                if (folders.get(i).getId() == -1) {
                    position = i;
                    break;
                }
            }
            // No draft folder yet: a new one goes to the front, without the inclusion rule applied
            // on this path.
            if (position < 0) {
                if (draftFolder != null) {
                    folders.add(0, draftFolder);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Drafts are gone, so the folder is removed.
                if (draftFolder == null) {
                    folders.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    // The old entry is removed and a fresh one with the new count goes back at the
                    // same position, but only when the inclusion rule holds; otherwise the folder
                    // stays removed.
                    folders.remove(position);
                    if (group != null && group.getExtendType() == 1) {
                        folders.add(position, draftFolder);
                    } else if (isTagsAll()) {
                        folders.add(position, draftFolder);
                    } else if (!hasCircleLabel()) {
                        folders.add(position, draftFolder);
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * A class of "-1" zeros reply-by-class; any other class or null restores the value saved in
     * onCreateView (0 if never saved). The list then reloads for the new class.
     */
    public void setCourseClassItem(CourseGroupClassItem courseClassItem) {
        if (courseClassItem != null && StringUtils.isEqual(courseClassItem.getClassId(), "-1")) {
            if (group != null && group.getGroupAuth() != null) {
                group.getGroupAuth().setShowReplyByClass(0);
            }
        } else {
            if (group != null && group.getGroupAuth() != null) {
                int showReplyByClass = PreferenceUtils.getInt(activity, AccountManager.getInstance().getAccount().getPuid() + REPLY_BY_CLASS_SUFFIX, ZERO_VALUE);
                group.getGroupAuth().setShowReplyByClass(showReplyByClass);
            }
        }
        this.courseClassItem = courseClassItem;
        loadTopics();
    }

    /**
     * Told about every permission set that setUserAuth stores, after nulls have been replaced with
     * empty objects.
     */
    public interface OnUserAuthListener {

        void onUserAuth(UserAuth userAuth);
    }

    /**
     * Header-bar actions. Resources open ResourceListFragment at the root folder from FeedbackSdk,
     * and chat goes through openChatWithGroup.
     */
    public TopicHeadMeunBar.OnOperateCallbacks headMenuListener = new TopicHeadMeunBar.OnOperateCallbacks() {
        @Override
        public void onResourceClick() {
            Resource folder = FeedbackSdk.rootFolder(activity);
            Bundle args = new Bundle();
            args.putParcelable("group", group);
            args.putString("groupId", group.getId());
            args.putString("bbsId", group.getBbsid());
            args.putParcelable("folder", folder);
            args.putInt("from", 0);
            args.putInt("aboutResourceCount", 1);
            args.putInt("isShowTitle", 1);
            ActivityNavigator.startFragment(activity, ResourceListFragment.class, args);
        }

        // Prefers the chat id from GroupChatStateEvent over the group's stored id.
        @Override
        public void onChatClick() {//圈子群聊
            if (!TextUtils.isEmpty(chatGroupId)) {
                openChatWithGroup(chatGroupId);
            } else {
                openChatWithGroup(group.getGroupChatId());
            }
        }
    };

    // 根据id排序并去重
    private List<TopicFolder> sortFoldersById(List<TopicFolder> list) {
        // A TreeSet with this comparator both sorts and removes duplicates. Ids are compared as
        // decimal strings, so 10 sorts before 9, and of two folders with the same id only the
        // first added is kept.
        Set<TopicFolder> set = new TreeSet<>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder o1, TopicFolder o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }

    // 根据id排序并去重
    private List<Topic> sortTopicsById(List<Topic> list) {
        // The same as sortFoldersById for topics with long ids. Example: ids 9, 10, 10 become
        // "10", "9", with the second 10 dropped.
        Set<Topic> set = new TreeSet<>(new Comparator<Topic>() {
            @Override
            public int compare(Topic o1, Topic o2) {
                return String.valueOf(o1.getId()).compareTo(String.valueOf(o2.getId()));
            }
        });
        set.addAll(list);
        return new ArrayList<>(set);
    }

    /**
     * Does nothing for a null folder. The type goes into the URL: 1 after the user confirmed, 0
     * for a first attempt that the server may answer with -1.
     */
    public void deleteFolder(TopicFolder folder, int type) {
        if (folder == null) return;

        // Destroying the old loader makes initLoader run a new request with this URL; the callback
        // keeps the folder for the result.
        getLoaderManager().destroyLoader(FOLDER_DELETE_LOADER_ID);
        String url = ApiUrls.getDeleteFolderUrl(group.getId(), group.getBbsid(), folder.getId() + "", folder.getFolder_uuid(), type);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(FOLDER_DELETE_LOADER_ID, args, new TopicLoaderCallbacks(folder));
    }

    /**
     * Status values come from parseSimpleResult. With 1 the folder leaves the list and the local
     * database and the message is shown; 0 shows the error; -1 asks for confirmation and retries
     * with type 1.
     */
    private void onFolderDeleteResult(TopicFolder folder, Result result) {
        if (result.getStatus() == 1) {
            for (TopicFolder f : folders) {
                if (folder.getId() == f.getId()) {
                    folders.remove(f);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
            TopicFolderDao tfh = TopicFolderDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid());
            tfh.delete(folder.getId() + "");
            updateEmptyState();
            ToastUtils.showShort(getActivity(), result.getMessage());
        } else if (result.getStatus() == ZERO_VALUE) {
            ToastUtils.showShort(getActivity(), result.getMessage());
        } else if (result.getStatus() == -1) {
            confirmDeleteFolder(folder, result.getMessage());
        }
    }

    /**
     * Runs in the background for the folder-delete loader. SimpleData result 1 maps to status 1
     * with msg, -1 to status -1 with errorMsg, and anything else to status 0 with errorMsg.
     */
    private void parseSimpleResult(Context context, Result result) {
        Context ctx = context.getApplicationContext();
        try {
            Gson gson = GsonProvider.getGson();
            String json = result.getRawData();
            SimpleData data = !(gson instanceof Gson) ? gson.fromJson(json, SimpleData.class) : NBSGsonInstrumentation.fromJson(gson, json, SimpleData.class);
            // A null parse leaves the status the loader already set.
            if (data != null) {
                if (data.getResult() == 1) {
                    result.setStatus(1);
                    result.setMessage(data.getMsg());
                } else if (data.getResult() == -1) {
                    result.setStatus(-1);
                    result.setMessage(data.getErrorMsg());
                } else {
                    result.setStatus(ZERO_VALUE);
                    result.setMessage(data.getErrorMsg());
                }
            }
        } catch (Exception e) {
            // A parse failure becomes status 0 with a readable error message built from the
            // application context.
            e.printStackTrace();
            result.setStatus(ZERO_VALUE);
            result.setMessage(ActivityUtils.getErrorMessage(ctx, e));
        }

    }

    /**
     * Success continues to applyTopicList with live data. Failure parses the body as
     * GroupErrorData, reports it only when the user has not joined, and shows a reload button that
     * calls loadTopics again.
     */
    private void onGroupResult(Result result) {
        if (result.getStatus() == 1) {
            applyTopicList("", result, false);
        } else {
            String json = result.getRawData();
            Gson gson = GsonProvider.getGson();
            GroupErrorData errorVO = !(gson instanceof Gson) ? gson.fromJson(json, GroupErrorData.class) : NBSGsonInstrumentation.fromJson(gson, json, GroupErrorData.class);

            if (group.getStatus_join() != 1) {
                if (null != groupErrorListener) {
                    groupErrorListener.onTopicError(errorVO);
                }
            }
            reloadView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadTopics();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Receives pinned-list errors for groups the user has not joined.
     */
    public OnTopicErrorListener groupErrorListener;

    // 置顶话题列表
    private void applyTopicList(String apiResult, Result result, boolean isCached) {
        // isCached selects the source: the apiResult string is parsed as Result<TopicList>, or the
        // parsed data is taken from the live result and its raw JSON saved for offline use.
        TopicList data;
        if (isCached) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<Result<TopicList>>() {
            }.getType();
            Result cacheResult = !(gson instanceof Gson) ? gson.fromJson(apiResult, type)
                    : NBSGsonInstrumentation.fromJson(gson, apiResult, type);
            if (cacheResult != null) {
                data = (TopicList) cacheResult.getData();
            } else {
                data = null;
            }
        } else {
            data = (TopicList) result.getData();
            if (!TextUtils.isEmpty(result.getRawData()) && group != null) {
                cacheHelper.save(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), result.getRawData());
            }
        }
        // The permission set is taken from the pinned-list response before the topics are bound,
        // so each topic gets the new userAuth.
        setUserAuth(data.getUserAuth());
        List<Topic> list = data.getList();
        if (list != null) {
            for (Topic topic : list) {
                topic.setGroup(group);
                topic.setUserAuth(userAuth);
                // A pinned topic is flagged unread when it was created at or after groupUpdateTime
                // by someone other than this account, checked by both puid and uid. Example:
                // threshold 1000, a topic created at 1000 by another user is flagged and one
                // created at 999 is not.
                if (topic.getCreate_time() >= groupUpdateTime
                        && !StringUtils.isEqual(topic.getCreate_puid(), AccountManager.getInstance().getAccount().getPuid())
                        && !AccountManager.getInstance().getAccount().getUid().equals("" + topic.getCreaterId())) {
                    topic.setAlreadlyRead(1);
                }
            }
            // The pinned list is replaced only when the response has a list; a null list keeps the
            // old pinned topics.
            topics.clear();
            topics.addAll(list);
            adapter.notifyDataSetChanged();
        }
        // Pages load only after the pinned list on this path: from the network after a live
        // response, or from the cache after a cached one.
        if (!isCached) {
            requestTopics(true);
        } else {
            loadCachedTopics();
        }
    }

    // 分页话题及文件夹
    private void applyTopicPage(String apiResult, Result result, boolean isCached) {
        // Stops the current fling before the lists change under it. GroupManager's unread count
        // for the group is cleared on every page.
        recyclerView.stopScroll();
        GroupManager gm = GroupManager.getInstance(getActivity());
        gm.clearGroupUnread(group.getId());

        TopicOffsetData data = null;
        TopicOffsetData2 cacheData;
        List<TopicFolder> folderList;
        List<Topic> list;

        if (isCached) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<Result<TopicOffsetData2>>() {
            }.getType();
            Result cacheResult = !(gson instanceof Gson) ? gson.fromJson(apiResult, type)
                    : NBSGsonInstrumentation.fromJson(gson, apiResult, type);

            // An unreadable cache entry returns before any list or view changes.
            if (cacheResult == null) return;

            cacheData = (TopicOffsetData2) cacheResult.getData();
            setUserAuth(cacheData.getUserAuth());
            folderList = cacheData.getFolder_list();
            lastPage = cacheData.getLastPage();
            list = cacheData.getList();
            if (list != null) {
                for (Topic t : list) {
                    t.setGroup(group);
                    t.setUserAuth(userAuth);
                }
            }
        } else {
            data = (TopicOffsetData) result.getData();

            // Saved under the pageIndex of the page being applied, before it is incremented, so
            // the offline load-more reads back the same index.
            if (!TextUtils.isEmpty(result.getRawData()) && group != null) {
                topicCacheHelper.save(group.getId(), group.getId(), pageIndex, AccountManager.getInstance().getAccount().getPuid(), result.getRawData());
            }

            setUserAuth(data.getUserAuth());
            folderList = data.getFolder_list();
            lastPage = data.getLastPage();
            list = data.getList();
            cacheData = null;
        }


        // Folders are rebuilt only when the response carries a folder list. The draft folder goes
        // first outside choice mode, and both draft and server folders are included only under the
        // rule used by refreshDraftFolder.
        if (folderList != null) {
            folders.clear();
            if (!choiceMode) {
                TopicFolder draftFolder = createDraftFolder();
                if (draftFolder != null) {
                    if (group != null && group.getExtendType() == 1) {
                        folders.add(draftFolder);
                    } else if (isTagsAll()) {
                        folders.add(draftFolder);
                    } else if (!hasCircleLabel()) {
                        folders.add(draftFolder);
                    }
                }
            }

            if (group != null && group.getExtendType() == 1) {
                folders.addAll(folderList);
            } else if (isTagsAll()) {
                folders.addAll(folderList);
            } else if (!hasCircleLabel()) {
                folders.addAll(folderList);
            }
        }

        // A missing list counts as empty, so the loop and addAll below are safe.
        if (list == null) list = new ArrayList<>();

        // A blank cursor marks a first page, which replaces the paged topics; later pages append.
        if (StringUtils.isBlank(lastValue)) {
            listTopics.clear();
        }

        // The stored update time moves to now, so the next time it is read, only topics created
        // after this page load count as new. The groupUpdateTime field itself keeps its value
        // until loadGroupUpdateTime or an "all" refresh rereads it.
        gm.saveGroupUpdateTime(getActivity(), group.getId(), System.currentTimeMillis());
        listTopics.addAll(list);
        releaseAttachments(list);
        // Counted after saving, so the next cache key is one higher. The cursor comes from
        // whichever response was applied.
        pageIndex++;
        if (isCached) lastValue = cacheData.getLastValue();
        else lastValue = data.getLastValue();

        adapter.notifyDataSetChanged();
        // updateEmptyState ignores pinned topics, and the check below then sets the final
        // visibility of the prompt with pinned topics counted.
        updateEmptyState();
        initLoaderHelper();

        if (topics.isEmpty() && folders.isEmpty() && listTopics.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }

        // With no folders and no paged topics the footer is hidden. Otherwise lastPage 1 shows
        // no-more and rechecks after 100 ms, once the new rows are laid out, whether the footer
        // belongs there.
        if (folders.isEmpty() && listTopics.isEmpty()) {
            footer.hide();
        } else {
            if (lastPage != 1) {
                footer.setLoadEnable(true);
                footer.setLoadComplete();
            } else {//没有更多了
                footer.setLoadEnable(true);
                footer.setNoMore();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        }
    }

    /**
     * Adds every topic's attachments to the binder, which then reports updates through
     * helperListener.
     */
    private void releaseAttachments(List<Topic> topics) {
        for (Topic t : topics) {
            topicBinder.addAttachments(t.getAttachment());
        }
    }

    /**
     * Null auth parts are replaced with empty objects, so callers may call getGroupAuth or
     * getOperationAuth without null checks; each getter on an empty object returns its default.
     */
    private void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
        if (this.userAuth == null) this.userAuth = new UserAuth();
        if (this.userAuth.getOperationAuth() == null) this.userAuth.setOperationAuth(new OperationAuth());
        if (this.userAuth.getGroupAuth() == null) this.userAuth.setGroupAuth(new GroupAuth());
        if (this.userAuth.getReplyAuth() == null) this.userAuth.setReplyAuth(new ReplyAuth());
        // The listener hears every stored auth, including the empty one made from a null response.
        if (userAuthListener != null) {
            userAuthListener.onUserAuth(this.userAuth);
        }
    }

    /**
     * Binder changes redraw the list. adapter is used without a null check, so the binder must not
     * report before initView runs.
     */
    public AttachmentBinder.OnUpdateListener helperListener = new AttachmentBinder.OnUpdateListener() {
        @Override
        public void onUpdate() {
            adapter.notifyDataSetChanged();
        }
    };
    public OnUserAuthListener userAuthListener;
    public NBSTraceUnit _nbs_trace;

    /**
     * Registered through TopicEventHub in onAttach and removed in onDestroy. Each callback updates
     * the pinned and paged copies of a topic by id and then redraws.
     */
    public TopicEventHub.TopicListener topicEventListener = new TopicEventHub.TopicListener() {
        // Only checks for a finishing fragment and makes no change.
        @Override
        public void onStatusChanged(String cmd, int action, String msg) {
            if (isFinishing()) return;
        }

        // The topped topic is added to the front of the pinned list, and its paged copy, if any,
        // is marked top 1.
        @Override
        public void onTopicTopped(Topic flushTopic) {
            if (isFinishing()) return;

            topics.add(0, flushTopic);

            for (Topic topic : listTopics) {
                if (topic.getId() == flushTopic.getId()) {
                    topic.setTop(ONE_VALUE);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Removes the first pinned topic with that id and marks its paged copy top 0.
        @Override
        public void onTopicUntopped(Topic flushTopic) {
            if (isFinishing()) return;

            for (Iterator<Topic> iter = topics.iterator(); iter.hasNext(); ) {
                if ((iter.next()).getId() == flushTopic.getId()) {
                    iter.remove();
                    break;
                }
            }

            for (Topic topic : listTopics) {
                if (topic.getId() == flushTopic.getId()) {
                    topic.setTop(ZERO_VALUE);
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Copies the highlight value onto the first matching topic in each list.
        @Override
        public void onTopicChoiceChanged(Topic flushTopic) {
            if (isFinishing()) return;

            for (Topic t : topics) {
                if (t.getId() == flushTopic.getId()) {
                    t.setChoice(flushTopic.getChoice());
                    break;
                }
            }

            for (Topic t : listTopics) {
                if (t.getId() == flushTopic.getId()) {
                    t.setChoice(flushTopic.getChoice());
                    break;
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Removes the first match from each list, then rechecks the footer because the list got
        // shorter.
        @Override
        public void onTopicDeleted(Topic flushTopic) {
            if (isFinishing()) return;

            for (Iterator<Topic> iter = topics.iterator(); iter.hasNext(); ) {
                if ((iter.next()).getId() == flushTopic.getId()) {
                    iter.remove();
                    break;
                }
            }
            for (Iterator<Topic> iter = listTopics.iterator(); iter.hasNext(); ) {
                if ((iter.next()).getId() == flushTopic.getId()) {
                    iter.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            checkLoadMore();
        }

        // Copies the shown fields onto the matching paged topic; pinned topics are updated only
        // when the incoming topic has top 1. The list is redrawn only when something matched.
        @Override
        public void onTopicUpdated(Topic updateTopic) {
            boolean update = false;
            // Paged topics are searched only when the adapter exists; the pinned search below has
            // no such check.
            if (adapter != null) {
                for (Topic t : listTopics) {
                    if (t.getId() == updateTopic.getId()) {
                        update = true;
                        t.setTitle(updateTopic.getTitle());
                        t.setContent(updateTopic.getContent());
                        t.setContent_imgs(updateTopic.getContent_imgs());
                        t.setAttachment(updateTopic.getAttachment());
                        t.setPhoto(updateTopic.getPhoto());
                        t.setLastReply(updateTopic.getLastReply());
                        t.setReply_count(updateTopic.getReply_count());
                        break;
                    }
                }
            }

            if (updateTopic.getTop() == 1) {
                for (Topic t : topics) {
                    if (t.getId() == updateTopic.getId()) {
                        t.setTitle(updateTopic.getTitle());
                        t.setContent(updateTopic.getContent());
                        t.setContent_imgs(updateTopic.getContent_imgs());
                        t.setAttachment(updateTopic.getAttachment());
                        t.setPhoto(updateTopic.getPhoto());
                        t.setLastReply(updateTopic.getLastReply());
                        t.setReply_count(updateTopic.getReply_count());
                        update = true;
                        break;
                    }
                }
            }

            // Positive ids are passed on to TopicEventManager whether or not a local copy matched.
            if (updateTopic.getId() > 0) {
                TopicEventManager.getInstance().notifyTopicUpdated();
            }

            if (update) adapter.notifyDataSetChanged();
        }

        @Override
        public void onDataChanged() {
            if (adapter != null) adapter.notifyDataSetChanged();
        }

        private boolean updatePraise(List<Topic> topics, String id, int isPraise) {
            for (Topic t : topics) {
                if (t.getUuid().equals(id) && t.getIsPraise() != isPraise) {
                    if (t.getIsPraise() == 0) {
                        t.setPraise_count(t.getPraise_count() + 1);
                    } else {
                        t.setPraise_count(t.getPraise_count() - 1);
                    }
                    t.setIsPraise(isPraise);
                    return true;
                }
            }
            return false;
        }

        // Refreshes pages and folders from the first page.
        @Override
        public void onReloadRequested() {
            requestTopics(true);
        }
    };


    /**
     * Adapter callbacks for clicks, permissions and selection state. They read fields of the
     * fragment directly, so the data they see is always the current one.
     */
    public TopicRootAdapter.Callback adapterListener = new TopicRootAdapter.Callback() {
        // Opens an active topic's first attachment when readIc is set, and the topic screen
        // otherwise. A fast repeat click is ignored.
        @Override
        public void onTopicContentClick(Topic topic, boolean readIc) {
            if (CommonUtils.isFastClick()) return;
            if (topic.isActiveTopic() && readIc) {
                ActiveTopicOpener.getInstance().open(getActivity(), topic.getAttachment().get(0));
            } else {
                ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
                TopicEventHub.getInstance().openTopic(getActivity(), group, topic, folders, ZERO_VALUE, true, ZERO_VALUE, courseClassItem, clazzData);
            }
            // An unread topic is cleared in the paged list when readIc is set and in the pinned
            // list otherwise. The clicked object is then set to read in every case.
            if (topic.getAlreadlyRead() == 1) {
                if (readIc) {
                    clearUnread(topic);
                } else {
                    markTopicRead(topic);
                }
            }
            topic.setAlreadlyRead(ZERO_VALUE);
            adapter.notifyDataSetChanged();
        }

        // The praise request is sent and the local state flipped immediately, without waiting for
        // the result. Example: isPraise 0 with 5 praises becomes 1 with 6.
        @Override
        public void onPraiseClick(Topic topic) {
            if (!ActionGuard.canOperate(activity)) return;
            TopicEventHub.getInstance().praiseTopic(getActivity(), topic);

            if (topic.getIsPraise() == ZERO_VALUE) {
                topic.setIsPraise(ONE_VALUE);
                topic.setPraise_count(topic.getPraise_count() + ONE_VALUE);
            } else {
                topic.setIsPraise(ZERO_VALUE);
                topic.setPraise_count(topic.getPraise_count() - ONE_VALUE);
            }
            GroupStats.logPraise(6);
            adapter.notifyDataSetChanged();
        }

        // Uses List.contains, so selection depends on Topic.equals rather than on id.
        @Override
        public boolean isTopicSelected(Topic topic) {
            return currentTopics.contains(topic);
        }

        @Override
        public void onAuthorClick(Topic topic) {
            openValidateFriend(topic.getCreate_puid(), false);
        }

        // Delete and modify folder permissions come from the current user's group auth, loaded
        // with the pages.
        @Override
        public boolean canDeleteFolder() {
            return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getDelTopicFolder() == ONE_VALUE;
        }

        @Override
        public void onForwardClick(Topic topic) {
            forwardTopic(topic);
        }

        // When the group has add-member permission (addMem 1) a confirmation runs first and the
        // delete is sent with type 1. Otherwise type 0 is sent at once, and a -1 answer from the
        // server later asks for confirmation.
        @Override
        public void onDeleteFolderClick(final TopicFolder folder) {
            if (group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == ONE_VALUE) {
                String contents = getResources().getString(R.string.comment__delete_message3);
                final CustomerDialog c = new CustomerDialog(getActivity());
                c.setMessage(contents);
                c.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        c.dismiss();
                    }
                });
                c.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteFolder(folder, ONE_VALUE);
                    }
                });
                c.show();
            } else {
                deleteFolder(folder, ZERO_VALUE);
            }
        }

        @Override
        public boolean canModifyFolder() {
            return userAuth != null && userAuth.getGroupAuth() != null && userAuth.getGroupAuth().getModifyTopicFolder() == ONE_VALUE;
        }

        @Override
        public void onMoveFolderClick(TopicFolder folder) {
            TopicMoveManager.moveFolder(getActivity(), group, null, folder, courseClassItem);
        }

        @Override
        public CourseGroupClassItem getCourseClassItem() {
            return courseClassItem;
        }

        @Override
        public void onEditFolderClick(TopicFolder folder) {
            openCreateFolder(folder);
        }

        // Department groups are those with deptId 10000.
        @Override
        public boolean isDeptGroup() {
            return TopicRootListFragment.this.isDeptGroup(group);
        }

        // In choice mode a click only flips the row's checkbox taken from the view tag; rows
        // without a tag are ignored. Outside choice mode it behaves like onTopicContentClick.
        @Override
        public void onTopicItemClick(Topic topic, final boolean readIc, final View v) {
            if (choiceMode) {
                if (v.getTag() == null) return;
                TopicRootAdapter.TopicHolder holder = (TopicRootAdapter.TopicHolder) v.getTag();
                holder.cbSelect.setChecked(!holder.cbSelect.isChecked());
                holder.cbSelect.isChecked();
            } else {
                if (CommonUtils.isFastClick()) return;
                if (topic.isActiveTopic() && readIc) {
                    ActiveTopicOpener.getInstance().open(getActivity(), topic.getAttachment().get(0));
                } else {
                    ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
                    TopicEventHub.getInstance().openTopic(getActivity(), group, topic, folders, ZERO_VALUE, true, ZERO_VALUE, courseClassItem, clazzData);
                }
                if (topic.getAlreadlyRead() == 1) {
                    if (readIc) {
                        clearUnread(topic);
                    } else {
                        markTopicRead(topic);
                    }
                }
                topic.setAlreadlyRead(ZERO_VALUE);
                adapter.notifyDataSetChanged();
            }
        }

        // In choice mode a checked folder is unchecked, while an unchecked folder is opened so
        // items can be chosen inside it. Outside choice mode folders just open, with fast clicks
        // ignored.
        @Override
        public void onFolderItemClick(final TopicFolder folder, View v) {
            if (choiceMode) {
                if (v.getTag() == null) return;
                TopicRootAdapter.FolderHolder holder = (TopicRootAdapter.FolderHolder) v.getTag();
                if (holder.cbSelect.isChecked()) {
                    holder.cbSelect.setChecked(!holder.cbSelect.isChecked());
                } else {
                    if (CommonUtils.isFastClick()) return;
                    openFolder(folder);
                }
            } else {
                if (CommonUtils.isFastClick()) return;
                openFolder(folder);
            }
        }

        // With a topic, fixed topics are checked by id; with a null topic, fixed folders are
        // checked by id. Returns false when nothing matches.
        @Override
        public boolean isFixed(Topic topic, TopicFolder f) {
            if (topic != null) {
                if (fixedTopics != null && fixedTopics.size() > 0 && topic != null) {
                    for (int i = 0; i < fixedTopics.size(); i++) {
                        if (fixedTopics.get(i) != null && fixedTopics.get(i) instanceof Topic && fixedTopics.get(i).getId() == topic.getId()) {
                            return true;
                        }
                    }
                }
            } else {
                if (fixedFolders != null && fixedFolders.size() > 0 && f != null) {
                    for (int i = 0; i < fixedFolders.size(); i++) {
                        if (fixedFolders.get(i) != null && fixedFolders.get(i) instanceof TopicFolder && fixedFolders.get(i).getId() == f.getId()) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        // Uses TopicFolder.equals, like isTopicSelected.
        @Override
        public boolean isFolderSelected(TopicFolder f) {
            return currentFolders.contains(f);
        }

        // Checking adds the item to the current selection and to the shared SelectedItemStore.
        // Unchecking removes entries with a matching id from both, and the done button is then
        // refreshed.
        @Override
        public void onSelectChanged(Topic topic, TopicFolder folder, boolean checked) {
            if (checked) {
                if (topic != null) {
                    currentTopics.add(topic);
                    eventHelper.add(topic);
                }

                if (folder != null) {
                    currentFolders.add(folder);
                    eventHelper.add(folder);
                }
            } else {
                if (topic != null && currentTopics != null && currentTopics.size() > 0) {
                    for (int i = 0; i < currentTopics.size(); i++) {
                        if (currentTopics.get(i).getId() == topic.getId()) {
                            Topic removeTopic = currentTopics.get(i);
                            currentTopics.remove(removeTopic);
                            eventHelper.remove(removeTopic);
                        }
                    }
                }

                if (folder != null && currentFolders != null && currentFolders.size() > 0) {
                    for (int i = 0; i < currentFolders.size(); i++) {
                        if (currentFolders.get(i).getId() == folder.getId()) {
                            TopicFolder removeFolder = currentFolders.get(i);
                            currentFolders.remove(removeFolder);
                            eventHelper.remove(removeFolder);
                        }
                    }
                }
            }

            refreshDoneButton();
        }

        // Menus are shown only outside choice mode; the return value tells the adapter whether the
        // long click was consumed.
        @Override
        public boolean onTopicLongClick(View holder, View root, View anchor, Topic topic) {
            if (!choiceMode) return showTopicMenu(holder, root, anchor, topic, null);
            return false;
        }

        // Outside choice mode it opens batch edit; the click is reported as consumed in both
        // modes.
        @Override
        public boolean onFolderLongClick(View anchorView, TopicFolder selectedFolder) {
            if (!choiceMode) openBatchEdit();
            return true;
        }

        @Override
        public void onTargetClick(String target) {
            openTarget(target);
        }

        // For an attachment, the same view serves as the row to highlight and as the anchor.
        @Override
        public void onAttachmentLongClick(View anchor, View holder, Topic topic, Attachment attachment) {
            showTopicMenu(anchor, holder, holder, topic, attachment);
        }

        // Opens the topic screen with the extra value 9 passed by this call.
        @Override
        public void onReplyClick(Topic topic) {
            TopicEventHub.getInstance().openTopic(getActivity(), group, topic, folders, courseClassItem, 9);
        }

        @Override
        public void onMoreClick(Topic topic) {
        }
    };

    /**
     * Id -1 is the draft folder and opens the draft box. Other folders open the folder list with
     * class, chapter and threshold context, and in choice mode the fragment passes its selection
     * lists so picks continue inside.
     */
    private void openFolder(final TopicFolder folder) {
        if (folder.getId() == -1) {
            Bundle bundle = new Bundle();

            bundle.putParcelable("groupInfo", group);
            ActivityNavigator.startForResult(this, DraftBoxFragment.class, bundle, REQUEST_CODE_FOLDER_LIST);
        } else {
            Intent intent = new Intent(getActivity(), TopicListInFolderActivity.class);
            Bundle bundle = new Bundle();
            // Class context is forwarded only when the fragment was started with clazzData.
            ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
            if (clazzData != null) {
                bundle.putInt(ChatConstants.EXTRA_FROM, ChatConstants.FROM_COURSE_CLASS);
                bundle.putParcelable("clazzData", clazzData);
            }
            bundle.putBoolean("group_choiceModel", choiceMode);
            bundle.putParcelable("groupInfo", group);
            bundle.putParcelable("folder", folder);
            bundle.putParcelable("courseGroupClassInfo", courseClassItem);
            bundle.putParcelable("chapterDiscuss", chapterDiscuss);

            bundle.putLong("groupUndateTime", groupUpdateTime);
            bundle.putParcelableArrayList("folderlist", folders);
            // Null lists are replaced with empty ones before the casts, since the bundle needs
            // ArrayList values.
            if (choiceMode) {
                if (fixedGroups == null) fixedGroups = new ArrayList<>();
                if (selectedTopics == null) selectedTopics = new ArrayList<>();
                if (currentTopics == null) currentTopics = new ArrayList<>();
                if (currentFolders == null) currentFolders = new ArrayList<>();

                bundle.putParcelableArrayList("fixedGroupList", (ArrayList<? extends Parcelable>) fixedGroups);
                bundle.putParcelableArrayList("selectTopicList", (ArrayList<? extends Parcelable>) selectedTopics);
                bundle.putParcelableArrayList("selectTopicFolderList", (ArrayList<? extends Parcelable>) selectedFolders);
                bundle.putParcelableArrayList("currentTopicList", (ArrayList<? extends Parcelable>) currentTopics);
                bundle.putParcelableArrayList("currentFolderList", (ArrayList<? extends Parcelable>) currentFolders);
            }
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_FOLDER_LIST);

            // The unread mark is cleared locally as soon as the folder is opened.
            folder.setUnReadCount(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The result returns under REQUEST_CODE_VALIDATE_FRIEND, which only redraws the list.
     */
    private void openValidateFriend(String puid, boolean is) {
        ValidateFriendActivity.startForResult(getActivity(), REQUEST_CODE_VALIDATE_FRIEND, puid, is);
    }

    /**
     * Set by openTopicFolderList and read when the folder-result removes the moved topic.
     */
    public Topic movingTopic;

    /**
     * Builds a popup of actions for a topic, or for one of its attachments when attachment is
     * non-null. Guests get no menu and the method returns false.
     */
    private boolean showTopicMenu(View moreView, View holder, View anchor, final Topic t, Attachment attachment) {
        if (!AccountManager.getInstance().isGuest()) {//游客账号禁止操作
            OperationAuth opAuth = null;
            if (t.getUserAuth() != null) opAuth = t.getUserAuth().getOperationAuth();
            if (opAuth == null) opAuth = new OperationAuth();
            // Delete is allowed to the topic's creator (uid equals createrId) or to holders of the
            // delete or delete-from-folder permission. A missing auth falls back to an empty
            // OperationAuth, which grants no permissions.
            boolean enableDelete = StringUtils.isEqual(AccountManager.getInstance().getAccount().getUid(), t.getCreaterId() + "") || opAuth.getDelete() == 1 || opAuth.getDelTopicFromFolder() == ONE_VALUE;
            boolean enableTop = opAuth.getTopSet() == ONE_VALUE;
            // Move and highlight both need add-to-folder permission and are never offered for
            // active topics.
            boolean enableMove = opAuth.getAddTopicToFolder() == ONE_VALUE && !t.isActiveTopic();
            boolean enableChoice = opAuth.getAddTopicToFolder() == ONE_VALUE && !t.isActiveTopic();
            final boolean isEmpty = isTopicEmpty(t);
            List<String> optionList = new ArrayList<>();
            // The topic menu offers copy, then top or unpin, move, highlight or dim, and delete as
            // permitted. Labels follow the current state, so a topic with top 1 shows unpin.
            if (attachment == null) {
                isAttachmentMenu = false;
                optionList.add(getString(R.string.forward_copy));
                if (enableTop) {
                    if (t.getTop() == ONE_VALUE)
                        optionList.add(getString(R.string.grouplist_Unpin));
                    else
                        optionList.add(getString(R.string.grouplist_Top));
                }
                if (enableMove) optionList.add(getString(R.string.grouplist_Move));

                if (enableChoice) {
                    if (t.getChoice() == 1)
                        optionList.add(getString(R.string.topiclist_code_Dimmed));
                    else
                        optionList.add(getString(R.string.topiclist_code_Highlight));
                }
                if (enableDelete) optionList.add(getString(R.string.grouplist_Delete));
            } else {
                // The attachment menu offers copy, save-to-cloud for some types, forward, and
                // report when the viewer is not the creator and the attachment allows reporting.
                isAttachmentMenu = true;
                optionList.add(getString(R.string.forward_copy));
                addShareOptions(optionList, attachment);
                optionList.add(getString(R.string.grouplist_forward));
                if (!StringUtils.isEqual(AccountManager.getInstance().getAccount().getUid(), t.getCreaterId() + "") &&
                        AttachmentActions.canReport(attachment)) {
                    optionList.add(getString(R.string.topic_Report));
                }
                holder = anchor;
            }
            // Returns false without a popup when no option applies.
            if (optionList.isEmpty()) return false;
            // For the topic menu, the payload is the first attachment when the topic has only
            // attachments, and otherwise the topic turned into an attachment when it has a group.
            if (attachment == null) {
                if (isEmpty) {
                    attachment = t.getAttachment().get(0);
                } else {
                    if (null != t && null != t.getGroup()) {
                        attachment = SourceShareHelper.toAttachment(t);
                    }
                }
            }
            final Attachment a = attachment;
            PopupMenuHelper tipMenu = new PopupMenuHelper();
            tipMenu.init(getActivity(), optionList, new PopupMenuHelper.OnItemClickListener() {
                @Override
                public void onItemClick(final PopupWindow window, String item) {
                    window.dismiss();
                    // Actions are matched by their displayed strings, so a label that changed
                    // would no longer match its action.
                    if (StringUtils.isEqual(getString(R.string.forward_copy), item)) {
                        if (isAttachmentMenu) {
                            AttachmentActions.copy(activity, a);
                        } else {
                            if (t.getGroup() == null && group != null) {
                                t.setGroup(group);
                            }
                            if (t.getGroup() == null) {
                                return;
                            }
                            Attachment attachment = SourceShareHelper.toAttachment(t);
                            AttachmentActions.copy(activity, attachment);
                        }
                    } else if (StringUtils.isEqual(getString(R.string.grouplist_forward), item)) {//转发
                        forwardAttachment(a, t);
                    } else if (StringUtils.isEqual(getString(R.string.save_to_cloud), item)) {//存入网盘
                        saveToCloud(a);
                    } else if (StringUtils.isEqual(getString(R.string.topic_Report), item)) {
                        AttachmentActions.report(activity, a);
                    } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Delete))) {//删除
                        confirmDeleteTopic(t);
                    } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Top)) || StringUtils.isEqual(item, getString(R.string.grouplist_Unpin))) {//置顶
                        toggleTop(t);
                    } else if (StringUtils.isEqual(item, getString(R.string.grouplist_Move))) {//移动
                        openTopicFolderList(t);
                    } else if (StringUtils.isEqual(item, getString(R.string.topiclist_code_Highlight)) ||
                            StringUtils.isEqual(item, getString(R.string.topiclist_code_Dimmed))) {//加精
                        toggleChoice(t);
                    }
                }
            });
            // The row highlight shows while the popup is open and hides when it is dismissed.
            popupWindow = tipMenu.getPopupWindow();
            final View holder1 = holder;
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    holder1.setVisibility(View.GONE);
                }
            });
            holder.setVisibility(View.VISIBLE);
            tipMenu.show(getActivity(), moreView);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Only attachment type codes 29, 18, 38 and 26 get the save-to-cloud option.
     */
    private void addShareOptions(List<String> optionList, Attachment a) {
        int type = a.getAttachmentType();
        if (type == 29 || type == 18 || type == 38 || type == 26) optionList.add(getString(R.string.save_to_cloud));
    }

    /**
     * Sets this fragment's group on a topic without one, and stops when none exists. The
     * attachment is forwarded with source type 1.
     */
    private void forwardAttachment(Attachment attachment, Topic t) {
        if (t.getGroup() == null && group != null) {
            t.setGroup(group);
        }
        if (t.getGroup() == null) {
            return;
        }
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(t);
        ArrayList<Attachment> list = new ArrayList<>();
        list.add(attachment);
        SourceShareHelper.forwardAttachments(getActivity(), 1, data, list);
    }

    /**
     * Topic forwarding uses source type 9 with the topic turned into an attachment, and 300 is
     * passed on unchanged.
     */
    private void forwardTopic(Topic topic) {
        if (topic.getGroup() == null && group != null) {
            topic.setGroup(group);
        }
        if (topic.getGroup() == null) {
            return;
        }
        GroupStats.logForward(0);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(SourceShareHelper.toAttachment(topic));
        SourceShareHelper.forwardSource(getActivity(), data, 300);
    }

    /**
     * The loading overlay shows while the request runs. On success the deletion is broadcast,
     * which removes the topic from both lists through topicEventListener.
     */
    private void deleteTopicWithReason(final Topic t, String reason) {
        TopicEventHub.getInstance().requestDelete(getActivity(), group, t, reason, new TopicEventHub.RequestCallback() {
            @Override
            public void onStart(Topic t) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic t, Result r) {
                if (r.getStatus() == 1) {
                    TopicEventHub.getInstance().notifyTopicDeleted(t);
                    updateEmptyState();
                }

                // The broadcast happens before this check, so it is sent even when the fragment
                // has detached. The views are touched only while the fragment is attached.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()) return;

                loadingView.setVisibility(View.GONE);
                if (r.getStatus() == ZERO_VALUE) {
                    ToastUtils.show(getActivity(), r.getMessage());
                }
            }
        });
    }

    /**
     * The server call runs first. On success the local highlight value flips and is broadcast, and
     * a status of 0 shows the error message.
     */
    private void toggleChoice(Topic topic) {
        TopicEventHub.getInstance().requestChoice(getActivity(), topic, new TopicEventHub.RequestCallback() {
            @Override
            public void onStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getChoice() == 0) {
                        topic.setChoice(1);
                        TopicEventHub.getInstance().notifyTopicChoiceChanged(topic);
                    } else {
                        topic.setChoice(0);
                        TopicEventHub.getInstance().notifyTopicChoiceChanged(topic);
                    }
                }
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()) return;

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == ZERO_VALUE) {
                    ToastUtils.show(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * On success the top flag flips and the matching topped or untopped event is broadcast; the
     * pinned list changes only through that broadcast.
     */
    private void toggleTop(Topic topic) {
        TopicEventHub.getInstance().requestTop(getActivity(), topic, new TopicEventHub.RequestCallback() {
            @Override
            public void onStart(Topic topic) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Topic topic, Result result) {
                if (result.getStatus() == 1) {
                    if (topic.getTop() == 0) {
                        topic.setTop(1);
                        TopicEventHub.getInstance().notifyTopicTopped(topic);
                    } else {
                        topic.setTop(0);
                        TopicEventHub.getInstance().notifyTopicUntopped(topic);
                    }
                }
                if (getActivity() == null || getActivity().isFinishing() || !isAdded() || isDetached()) return;

                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == ZERO_VALUE) {
                    ToastUtils.show(getActivity(), result.getMessage());
                }
            }
        });
    }

    /**
     * When the group requires a delete reason and the topic belongs to another user, a deep copy
     * is kept and the reason picker opens. Otherwise a confirmation dialog deletes with an empty
     * reason.
     */
    private void confirmDeleteTopic(final Topic t) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // group.getGroupAuth() is dereferenced here without a null check.
        if (group.getGroupAuth().getShowDelReason() == 1 && !TextUtils.equals(puid, "" + t.getCreate_puid())) {
            pendingDeleteTopic = (Topic) CloneUtils.deepCopy(t);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            bundle.putBoolean("choiceModel", true);
            ActivityNavigator.startForResult(this, DeleteReasonFragment.class, bundle, REQUEST_CODE_DELETE_REASON);
        } else {
            // The confirmation text depends on add-member permission (addMem 1).
            String message = group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1
                    ? getResources().getString(R.string.comment__delete_message3)
                    : getResources().getString(R.string.common_delete_remind);
            final CustomerDialog dialog = new CustomerDialog(getActivity());
            dialog.setMessage(message);
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    deleteTopicWithReason(t, "");
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the server's message, and confirming repeats the delete with type 1.
     */
    private void confirmDeleteFolder(final TopicFolder folder, String message) {
        if (folder == null) return;
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.course_teacher_student_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFolder(folder, ONE_VALUE);
            }
        }).setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    /**
     * The third argument goes to the URL builder as received. The call does nothing for a blank id
     * or a detached fragment, and the old detail loader is destroyed so a new request runs.
     */
    private void loadTopicDetail(Topic topic, String topicId, String puid) {
        if (StringUtils.isBlank(topicId)) return;
        if (!isAdded()) return;
        getLoaderManager().destroyLoader(DYNAMIC_LOADER_ID);
        String url = ApiUrls.getTopicDetailUrl(puid, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        getLoaderManager().initLoader(DYNAMIC_LOADER_ID, args, new TopicDetailCallback(topic, topicId));
    }

    private boolean isChatCourseAttachment(Attachment attachment) {
        if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null && attChatCourse.getType() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chooser returns the chosen folder and its parent. The save result's message is shown
     * whatever result code comes back, and cancelling does nothing.
     */
    private void saveToCloud(final Attachment attachment) {
        CloudFolderChooser.launch(getContext(), new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onSelected(CloudDiskFile1 file, CloudDiskFile1 parent) {
                CloudSaveManager.getInstance(getContext()).saveAttachment(getContext(), attachment, file, parent, new CloudSaveManager.Callback() {
                    @Override
                    public void onResult(int code, String message) {
                        ToastUtils.showShort(getContext(), message);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    // 参数未使用，按当前用户的操作权限判断
    private boolean hasOperationAuth(Group group) {
        // True only when the current user's operation auth has add permission 1.
        return userAuth != null && userAuth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1;
    }

    /**
     * Permission to add a data folder comes from the group's own auth.
     */
    private boolean hasDataFolderAuth(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    /**
     * Join status 1 means a member; null counts as not joined.
     */
    private boolean hasJoinedGroup(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    // 未加入群聊时先加入，再进入群聊
    private void openChatWithGroup(final String chatId) {
        // A blank id does nothing. Joining runs in the background only when the user is not yet in
        // the chat group.
        if (TextUtils.isEmpty(chatId)) return;
        // An anonymous class cannot assign a captured local variable, so the join error is passed
        // to the callback through this one-element array.
        final HyphenateException[] joinError = new HyphenateException[1];
        TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                if (!ChatManager.getInstance(activity).isInGroup(chatId)) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(chatId);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                        joinError[0] = e;
                    }
                }
                return null;
            }
        }).setCallback(new TaskCallback<Void>() {
            @Override
            public void onComplete(Void result) {
                // A failed join shows its error and stops.
                if (joinError[0] != null) {
                    ToastUtils.showShort(activity, ActivityUtils.getErrorMessage(activity, joinError[0]));
                    return;
                }
                // After joining, the chat to open is picked again from chatGroupId, then from the
                // group's own chat id; with neither, the create-chat dialog is shown.
                if (!TextUtils.isEmpty(chatGroupId)) {
                    ChattingActivity.startGroupChat(activity, chatGroupId);
                } else if (hasGroupChat() && group != null) {
                    ChattingActivity.startGroupChat(activity, group.getGroupChatId());
                } else {
                    showCreateGroupDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * deptId 10000 marks a department group; a null group is not one.
     */
    public boolean isDeptGroup(Group group) {
        if (group == null) return false;
        return group.getDeptId() == 10000;
    }

    /**
     * Replaces the group and rebinds it to the paged topics only; a null group is ignored.
     */
    public void updateGroup(Group group) {
        if (group != null) {
            this.group = group;
            if (listTopics != null && !listTopics.isEmpty()) {
                for (Topic topic : listTopics) {
                    topic.setGroup(group);
                }
            }
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * A refresh clears the cursor and page count so the next page is page 0. The URL follows the
     * same tag rule as loadTopics, adding the reply order, the cursor and PAGE_SIZE.
     */
    public void requestTopics(boolean refresh) {
        this.refreshing = refresh;
        if (refresh) {
            lastValue = "";
            pageIndex = ZERO_VALUE;
        }
        getLoaderManager().destroyLoader(TOPIC_PAGE_LOADER_ID);
        String url;
        if (tagsInfo != null && !TextUtils.isEmpty(tagsInfo.getUuid())) {
            if (!TextUtils.equals(tagsInfo.getUuid(), "-1")) {
                url = ApiUrls.getTagTopicPageUrl(AccountManager.getInstance().getAccount().getPuid(), tagsInfo.getUuid(), group.getBbsid(), TOPIC_LIST_TYPE, replyOrder.getOrders(), lastValue, PAGE_SIZE, "", CourseClassHelper.getParam(courseClassItem, 1));
            } else {
                url = ApiUrls.getTopicPageUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOPIC_LIST_TYPE, lastValue, PAGE_SIZE, "0", CourseClassHelper.getParam(courseClassItem, 1), "0", replyOrder.getOrders(), 0);
            }
        } else {
            url = ApiUrls.getTopicPageUrl(group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), "", TOPIC_LIST_TYPE, lastValue, PAGE_SIZE, "0", CourseClassHelper.getParam(courseClassItem, 1), "0", replyOrder.getOrders(), 0);
        }
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // The loading overlay can show only for a first page; later pages rely on the footer.
        if (StringUtils.isBlank(lastValue)) {
            if (loadStateFlag) {
                loadingView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.VISIBLE);
            }
        }
        reloadView.setVisibility(View.GONE);
        // Runs after destroyLoader, so this id always starts a new request with the URL above.
        getLoaderManager().initLoader(TOPIC_PAGE_LOADER_ID, args, new TopicLoaderCallbacks());
    }

    /**
     * Success applies the live page. A failure on the first page shows the reload view, and a
     * failure on a later page resets the footer so loading can be retried.
     */
    private void onTopicsResult(Result result) {
        if (result.getStatus() == 1) {
            applyTopicPage("", result, false);
        } else {
            // The retry calls loadMoreTopics. With a blank cursor that loads the first page again.
            if (StringUtils.isBlank(lastValue)) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        loadMoreTopics();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                loadingView.setVisibility(View.GONE);
            } else {
                footer.setLoadComplete();
            }
            ToastUtils.show(getActivity(), result.getMessage());
        }
    }

    /**
     * Removes the first topic with that id from the pinned list and from the paged list, then
     * redraws.
     */
    private void removeTopic(Topic topic) {
        if (topic == null) return;
        Iterator<Topic> iterator = topics.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == topic.getId()) {
                iterator.remove();
                break;
            }
        }
        Iterator<Topic> iterator1 = listTopics.iterator();
        while (iterator1.hasNext()) {
            if (iterator1.next().getId() == topic.getId()) {
                iterator1.remove();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first folder with a matching id and skips null entries; the caller notifies the
     * adapter.
     */
    private void removeFolder(TopicFolder folder) {
        Iterator<TopicFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            TopicFolder f = iterator.next();
            if (f != null && f.getId() == folder.getId()) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Replaces the first topic with the same id, keeping the old unread flag. The pinned list is
     * searched first and the method returns after one replacement, so a topic found there is not
     * replaced in the paged list.
     */
    private void updateTopic(Topic topic) {
        if (topic == null) return;
        if (group != null) topic.setGroup(group);
        for (int i = 0; i < topics.size(); i++) {
            Topic old = topics.get(i);
            if (old.getId() == topic.getId()) {
                topics.remove(i);
                topic.setAlreadlyRead(old.getAlreadlyRead());
                topics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        for (int i = 0; i < listTopics.size(); i++) {
            Topic old = listTopics.get(i);
            if (old.getId() == topic.getId()) {
                listTopics.remove(i);
                topic.setAlreadlyRead(old.getAlreadlyRead());
                listTopics.add(i, topic);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Builds the intent from the target string and adds class context when the fragment has
     * clazzData.
     */
    public void openTarget(String target) {
        Intent intent = IntentBuilder.build(getContext(), target);
        ChatCourseInfo clazzData = getArguments().getParcelable("clazzData");
        if (clazzData != null) {
            intent.putExtra(ChatConstants.EXTRA_FROM, ChatConstants.FROM_COURSE_CLASS);
            intent.putExtra("clazzData", clazzData);
        }
        startActivityForResult(intent, 65027);
    }

    /**
     * Stores the topic for the folder-result handler, then starts the folder chooser with
     * startActivity.
     */
    private void openTopicFolderList(Topic topic) {
        movingTopic = topic;
        Intent intent = new Intent(getActivity(), TopicFolderListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putParcelable("group", group);
        bundle.putParcelable("mfolder", null);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Opens the folder editor for an existing folder (isCreate false). A rename comes back under
     * REQUEST_CODE_EDIT_FOLDER with folderType 1.
     */
    private void openCreateFolder(TopicFolder folder) {
        Intent intent = new Intent(getActivity(), TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", false);
        bundle.putInt("from", 61217);
        bundle.putParcelable("groupInfo", group);
        bundle.putParcelable("courseGroupClassInfo", courseClassItem);
        bundle.putBoolean("isResFolder", false);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_EDIT_FOLDER);
    }

    /**
     * Loader callbacks for one topic's detail. The source topic is kept so its labels can fill in
     * a detail response that has none.
     */
    public final class TopicDetailCallback implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {
        public String key;
        public Topic sourceTopic;

        public TopicDetailCallback(Topic topic, String key) {
            this.key = key;
            sourceTopic = topic;
        }

        /**
         * Only the detail loader id builds a loader; any other id returns null.
         */
        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == DYNAMIC_LOADER_ID) {
                return new MsgLoader<>(getContext(), args, DynamicDataInfo.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> r) {
            // Destroyed on arrival so the next detail request runs anew. Only a result of 1 with a
            // non-null payload updates the lists.
            getLoaderManager().destroyLoader(DYNAMIC_LOADER_ID);
            if (r.getResult() == 1) {
                DynamicDataInfo obj = r.getMsg();
                if (obj == null) return;

                Topic flushList = obj.getTopic();
                // Labels from the list copy are kept when the detail response has none.
                if (flushList != null && (flushList.getLabel() == null || flushList.getLabel().isEmpty())) {
                    if (sourceTopic != null && sourceTopic.getLabel() != null && !sourceTopic.getLabel().isEmpty()) {
                        flushList.setLabel(sourceTopic.getLabel());
                    }
                }
                updateTopic(flushList);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {

        }
    }

    /**
     * Runs while loading, before onLoadFinished, and parses each response according to its loader
     * id. For pages it also sets the unread flags, so the main thread receives data already
     * marked.
     */
    public class TopicCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == TOPIC_LOADER_ID) {
                // The pinned list is only parsed here; applyTopicList sets its unread flags.
                DataParser.parseObject(getActivity(), result, TopicList.class);
            } else if (id == TOPIC_PAGE_LOADER_ID) {
                // The page response is parsed into TopicOffsetData; its folders and topics are
                // read directly from the parsed data.
                TopicDataParser.parse(getContext(), result, Topic.class);

                TopicOffsetData data = (TopicOffsetData) result.getData();
                List<TopicFolder> folders = ((TopicOffsetData) result.getData()).getFolder_list();
                List<Topic> list = data.getList();
                if (list == null) list = new ArrayList<>();

                // Unread marks apply only to members; for others, folders and topics keep the
                // flags the server sent.
                boolean isJoinGroup = isJoinedGroup();
                if (isJoinGroup && folders != null) {
                    for (TopicFolder folder : folders) {
                        TopicFolder.LastTopic lt = folder.getLastTopic();
                        // 文件夹如果更新时间在用户记录之后显示为新建状态
                        if (lt != null) {
                            // Folders last updated by the current user are skipped. Others get
                            // unread count 1 when updated after groupUpdateTime.
                            if (!StringUtils.isEqual(lt.getLastUpdateUid(), AccountManager.getInstance().getAccount().getUid())) {
                                if (folder.getLastUpdateTime() > groupUpdateTime)
                                    folder.setUnReadCount(ONE_VALUE);
                            }
                        }
                    }
                }
                if (list != null) {
                    for (Topic topic : list) {
                        topic.setGroup(group);
                        topic.setUserAuth(userAuth);
                        // Example: threshold 1000 and a topic created at 1000 by another uid is
                        // flagged unread. The same topic by this account's uid is not.
                        if (isJoinGroup && topic.getCreate_time() >= groupUpdateTime &&
                                !AccountManager.getInstance().getAccount().getUid().equals(topic.getCreaterId() + "")) {
                            topic.setAlreadlyRead(ONE_VALUE);
                        }
                    }
                }
            } else if (id == FOLDER_DELETE_LOADER_ID) {
                // The folder-delete response is turned into a status and message for
                // onFolderDeleteResult.
                parseSimpleResult(context, result);
            }
        }
    }

    /**
     * One callback class for the pinned list, the page and folder-delete loaders. The folder is
     * set only for deletes and passed to onFolderDeleteResult.
     */
    public class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        public TopicFolder folder;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicFolder folder) {
            this.folder = folder;
        }

        /**
         * Each loader gets a TopicCompleteListener, so the background parsing above runs before
         * onLoadFinished.
         */
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new TopicCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // Destroying the finished loader means the next initLoader with this id starts a new
            // request instead of redelivering this result.
            getLoaderManager().destroyLoader(id);

            // The overlay is left showing for the pinned-list loader, because on success the page
            // request that follows hides it.
            if (id != TOPIC_LOADER_ID) loadingView.setVisibility(View.GONE);
            switch (id) {
                case TOPIC_LOADER_ID:
                    onGroupResult(result);
                    break;
                case TOPIC_PAGE_LOADER_ID:
                    onTopicsResult(result);
                    break;
                case FOLDER_DELETE_LOADER_ID:
                    onFolderDeleteResult(folder, result);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * The fragment always reports that it can handle back navigation.
     */
    @Override
    public boolean canGoBack() {
        return true;
    }

    /**
     * Instrumentation tracing brackets the superclass onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(TopicRootListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicRootListFragment.class.getName());
    }

    /**
     * Instrumentation session hooks bracket the superclass onStart.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicRootListFragment.class.getName(), "com.elnoren.mobile.group.branch.TopicRootListFragment");
    }

    /**
     * Instrumentation is told about visibility changes before the superclass.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicRootListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Implemented by the host to show why the pinned list could not load for a non-member.
     */
    public interface OnTopicErrorListener {
        void onTopicError(GroupErrorData errorVO);
    }

    public void setOnTopicErrorListener(OnTopicErrorListener listener) {
        this.groupErrorListener = listener;
    }

    /**
     * Clears unread only on the pinned copy with the same id.
     */
    private void markTopicRead(Topic topic) {
        for (Topic t : topics) {
            if (t.getId() == topic.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }

    /**
     * Clears unread only on the paged copy with the same id.
     */
    private void clearUnread(Topic topic) {
        for (Topic t : listTopics) {
            if (topic.getId() == t.getId()) {
                t.setAlreadlyRead(0);
                break;
            }
        }
    }
}
