/*
 * Shows one group's home screen: a header with avatar, name, member and topic counts and an
 * optional cover image, a toolbar with a "more" menu and a create-or-join button, and a pager
 * whose tabs are built from the loaded group. onCreateView reads the arguments, builds a minimal
 * Group when only ids were passed, parses the course class list, binds the views and calls
 * loadTopicsFromServer. That call feeds groupObserver (or the offline cache) into
 * handleGroupResponse, which replaces the shared `group`, caches it, rebuilds the tabs and decides
 * whether the topic area shows. Tabs are web pages, topic lists (one per circle label) or a
 * resource list, and many methods find the current tab's kind by matching the pager index against
 * stored page titles. Loader callbacks, EventBus subscriptions and activity results all feed back
 * into the same `group`, tab and button state.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.ChapterDiscuss;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudSelectRules;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.LearningCommMenu;
import com.elnoren.mobile.group.LearningCommunity;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.GroupErrorData;
import com.elnoren.mobile.group.bean.GroupInTopicCache;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.topic.BatchEditTopicFolderActivity;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.group.topic.TopicRecycleBinActivity;
import com.elnoren.mobile.group.topic.UsersTopicTabActivity;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.ui.GroupInfoActivity;
import com.elnoren.mobile.group.ui.GroupMissionActivity;
import com.elnoren.mobile.group.ui.GroupTopicSettingActivity;
import com.elnoren.mobile.group.ui.TopicCreateFolderActivity;
import com.elnoren.mobile.group.ui.TopicResouceSearchActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.widget.BoldPagerTitleView;
import com.elnoren.mobile.group.widget.TopicLinePagerIndicator;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage.view.ScalePagerTitleView;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.router.clouddisk.services.ICloudDiskService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.webkit.WebLink;
import com.fanzhou.common.AlbumItem;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.fanzhou.widget.DispatchViewPager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import app.config.ApiUrls;
import app.core.account.LoginChecker;
import app.core.account.PhoneBindHelper;
import base.app.study.cache.TopicCache;
import app.media.upload.ConversationDao;
import app.media.upload.GroupConversationDao;
import app.core.chat.util.ChatTimeFormatter;
import app.core.cloud.CloudFileTypes;
import app.core.mobile.common.ThreadPools;
import app.core.common.SourceConstants;
import app.core.common.popup.BottomMenuPopup;
import app.core.file.picker.PcFilePicker;
import app.core.mobile.share.SourceShareHelper;
import app.core.group.GroupDataManager;
import app.core.group.TopicAttachmentSender;
import app.core.group.ValidateMsgEvent;
import app.core.group.ViewPagerPreparer;
import app.core.group.cache.GroupTopicCacheDao;
import app.core.group.data.FeedbackSdk;
import app.core.group.data.GroupListManager;
import app.core.group.data.GroupResourceLoader;
import app.core.group.data.ResourceListFragment;
import app.core.group.data.ShowPicManager;
import app.core.group.dialog.ClassSelectDialog;
import app.core.group.dialog.SortMenuDialog;
import app.core.group.event.ChatRoomStatusEvent;
import app.core.group.event.TopicCheckEvent;
import lib.app.mobile.circle.event.TopicRefreshEvent;
import app.core.group.event.TopicTagsRefreshEvent;
import app.core.group.menu.GroupMorePopup;
import app.core.group.ui.GroupApplyHelper;
import app.core.group.ui.GroupBaseFragment;
import app.core.group.ui.GroupJoinHelper;
import app.core.group.ui.GroupResourceFragment;
import app.core.media.MediaServices;
import app.core.stats.GroupStats;
import app.core.upload.VideoAttachmentUtil;
import app.course.chat.CourseChatLauncher;
import app.course.config.api.CourseApi;
import com.android.common.utils.CommonUtils;
import app.common.util.DensityUtils;
import app.util.keyboard.KeyboardUtil;
import app.core.base.net.ApiResult;
import app.core.common.log.Logger2;
import app.common.util.ToastUtils;
import shared.core.router.web.WebLinkOpener;
import lib.json.GsonProvider;
import common.async.AsyncCallback;
import app.base.util.ActivityUtils;
import app.base.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源列表
 */
@NBSInstrumented
public class ResourceTopicListFragment extends GroupBaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    /**
     * Menu labels shared by every instance because they are static. loadStringResources overwrites
     * eleven of them with localized resource strings when the view is created, and the other six
     * keep these literal defaults. The menu builders add these strings and handleMenuAction picks
     * an action by comparing the clicked text against them, so a label must be the same string in
     * both places for its menu entry to do anything.
     */
    public static String groupChatLabel = "一键群聊";
    public static String sendNoticeLabel = "发通知";
    public static String signInLabel = "发签到";
    public static String groupSettingLabel = "小组设置";
    public static String groupDetailLabel = "小组详情";
    public static String groupManageLabel = "小组管理";
    public static String topicManageLabel = "话题管理";
    public static String createFolderLabel = "建文件夹";
    public static String batchEditLabel = "批量编辑";
    public static String forwardGroupLabel = "转发小组";
    public static String resourceManageLabel = "资料管理";
    public static String activityManageLabel = "活动管理";
    public static String groupChatRoomLabel = "小组群聊";
    public static String sendGroupChatLabel = "发群聊";
    public static String groupStatsLabel = "小组统计";
    public static String statsLabel = "统计";
    public static String topicSortLabel = "话题排序";

    /**
     * Loader ids used with the fragment's LoaderManager. completeListener and DataLoaderCallbacks
     * both switch on them to choose how a result is parsed and handled, and each load destroys the
     * loader with its id before initLoader so a fresh request starts instead of a cached result
     * being redelivered.
     */
    public static final int groupLoaderId = 12177;
    public static final int tabLoaderId = 12178;
    public static final int joinLoaderId = 12179;
    public static final int groupInfoLoaderId = 12180;
    public static final int uploadLoaderId = 12181;

    /**
     * Request codes for startActivityForResult and the media pickers, matched in onActivityResult.
     * openPhotoPicker passes pickCameraRequest, so album picks arrive under that code, while
     * camera captures arrive under cameraCaptureRequest. The create-topic screen and the group
     * info screen use the literal codes 65298 and 65026 instead of named constants.
     */
    public static final int createFolderRequest = 13809;
    public static final int createChatRequest = 13810;
    public static final int noticeRequest = 36928;
    public static final int classSelectRequest = 36929;
    public static final int pickVideoRequest = 62247;
    public static final int pickImageRequest = 62244;
    public static final int pcFileRequest = 62245;
    /**
     * Compared with JCameraResult.getOptMode() in onActivityResult: only a result whose mode
     * equals videoOptMode is uploaded, any other capture result is left alone.
     */
    public static final int videoOptMode = 2;
    public static final int imageOptMode = 1;
    /**
     * Bundle key for the picker's selection limit; openPhotoPicker sets it to 1, which is why the
     * album result handler reads only the first item.
     */
    public static final String imgMaxSizeKey = "imgMaxSize";
    public static final int pickCameraRequest = 62242;
    public static final int uploadRequest = 20633;
    public static final int cameraCaptureRequest = 62241;
    /**
     * View references, all bound in initViews; they are null before onCreateView has run and must
     * not be touched earlier.
     */
    public SmartRefreshLayout refreshLayout;
    public GroupAvatar groupAvatar;
    public TextView groupNameView;
    public TextView memberCountView;
    public TextView topicCountView;
    public ImageView coverImage;

    public AppBarLayout appBarLayout;
    public CoordinatorLayout coordinatorLayout;

    public DispatchViewPager viewPager;
    public MagicIndicator tabIndicator;
    public CommonNavigator navigator;
    /**
     * Created lazily by rebuildTabs, so it is null until the first group response has been
     * handled; updateActionButton, buildChatMenuItems and scheduleScrollRestore check for null
     * before using it.
     */
    public TabPagerAdapter pagerAdapter;
    /**
     * Built in rebuildTabs only while null, so the Fixed or Scale style chosen first stays for the
     * fragment's life. A TopicTagsRefreshEvent of type 3 clears it, which makes the next rebuild
     * create a new adapter; this matters for FixedNavigatorAdapter because it measures the page
     * titles once in its constructor.
     */
    public CommonNavigatorAdapter navigatorAdapter;

    public TextView titleView;
    public Button rightButton;
    public Button rightButton2;
    /**
     * The topic list page that reloads, auth callbacks and batch edit talk to. rebuildTabs points
     * it at the first topic page, and a tap on a title in ScaleNavigatorAdapter repoints it at the
     * tapped topic page.
     */
    public TopicRootListFragment topicListFragment;

    public ChapterDiscuss chapterDiscuss;

    public View searchBar;
    public View toolbarView;
    public View tabDivider;
    public View loadingView;
    public View reloadView;

    public CourseGroupInfo courseGroupInfo;
    public View groupChatHeader;
    public View parentView;
    public TextView recentMessageView;
    public TextView chatTimeView;

    public GroupResourceFragment resourceFragment;
    /**
     * Parsed from courseGroupInfo's class JSON in parseClassItems; it stays null for non-course
     * groups and becomes a (possibly empty) list whenever courseGroupInfo is present.
     */
    public List<CourseGroupClassItem> classItems;
    public CourseGroupClassItem selectedClassItem;
    public ClassSelectDialog classSelectDialog;

    /**
     * Copied from group.getExtendItem() in rebuildTabs for groups with extendType 1.
     * getCurrentTabType returns 0 while this is null or empty, which makes every tab-type branch
     * elsewhere fall through to its default.
     */
    public List<LearningCommunity> learningCommunities;
    /**
     * Per-tab-type menu definitions captured in rebuildTabs. typeThreeMenus receives the menus of
     * every community whose type is not 1, 2, 4 or 5, so a type 6 community also writes into it.
     */
    public List<LearningCommMenu> typeOneMenus;
    public List<LearningCommMenu> typeTwoMenus;
    public List<LearningCommMenu> typeThreeMenus;
    public UserAuth userAuth;
    public WebAppViewerFragment webAppFragment;
    /**
     * Search page of the type 1 community; the search bar opens it on a type 1 tab, and
     * updateSearchBar shows the bar on that tab only when it is non-empty.
     */
    public String searchUrl;
    public View topicCheckView;
    /**
     * Per-account cache of the group JSON, written after each successful server load and read by
     * loadTopicsFromServer when the network is unavailable.
     */
    public GroupTopicCacheDao groupCache;
    public GroupModel viewModel;

    public String groupId;
    public String bbsId;
    public String groupName;
    public String validateMsgId;
    public int webSourceType;

    /**
     * Static pool shared by all instances; uploadVideo prepares attachments on it and hops back to
     * uiHandler before touching views.
     */
    public static Executor uploadExecutor = ThreadPools.getExecutor();
    public EditorData editorData;
    public NBSTraceUnit traceUnit;
    public Group group;
    /**
     * Titles of the topic tab and of the resource tab. Tab logic compares the pager's current
     * index with pagerAdapter.indexOf of these titles, so they must equal the page titles added in
     * rebuildTabs exactly.
     */
    public String currentTagName = "";
    public String resourceTabName = "";
    /**
     * Circle label of the last tapped title in ScaleNavigatorAdapter; passed to the create-topic
     * screen so a new topic starts under that label. It is null for the "all" tab and before any
     * tap.
     */
    public TopicTagsInfo selectedTag = null;
    /**
     * While true, rebuildTabsIfIdle skips the tab rebuild and loadTopicsFromServer keeps the
     * spinner hidden, so an extend-type refresh updates the existing pages in place. It is also
     * passed to new topic lists under LOAD_STATE_KEY and is reset to false after each group
     * response is handled.
     */
    public boolean forceReload = false;
    /**
     * Set before a reload that should end with refreshNavigator; rebuildTabs consumes it and
     * clears it after the pager and indicator are rebuilt.
     */
    public boolean pendingNavigatorRefresh = false;
    /**
     * Set by a tags refresh on an extend-type group; handleGroupResponse posts one
     * TopicRefreshEvent after updating the topic list and then clears it.
     */
    public boolean pendingRefreshPost = false;
    /**
     * Applies a cover-visibility change only when it concerns this group's id; the isFinishing
     * check stops it touching views after the fragment is gone. Registered in onAttach and removed
     * in onDestroy.
     */
    public ShowPicManager.OnShowPicChangedListener showPicListener = new ShowPicManager.OnShowPicChangedListener() {
        @Override
        public void onShowPicChanged(String circleId, int showPic) {
            if (isFinishing()) {
                return;
            }
            if (StringUtil.equals(circleId, group.getId())) {
                group.setShowPic(showPic);
                refreshCoverImage();
            }
        }
    };
    /**
     * Turns the title arrow back to "down" when the class selector closes; showTitleMenu set it to
     * "up" when opening.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            setTitleDrawable(com.elnoren.mobile.R.drawable.blue_ic_down);
        }
    };
    /**
     * Stores the chosen class, refreshes the title and hands the class to the current topic list
     * so it can filter by it.
     */
    public ClassSelectDialog.OnItemSelectedListener<CourseGroupClassItem> classSelectListener = new ClassSelectDialog.OnItemSelectedListener<CourseGroupClassItem>() {
        @Override
        public void onItemSelected(CourseGroupClassItem item) {
            selectedClassItem = item;
            refreshTitle();
            if (classSelectDialog != null) {
                classSelectDialog.dismiss();
            }
            if (topicListFragment != null) {
                topicListFragment.setCourseClassItem(item);
            }
        }
    };
    /**
     * Main-thread handler used to post view updates from background work and the delayed scroll
     * restore; the fragment is held through a weak reference inside it.
     */
    public SafeHandler uiHandler = new SafeHandler(this);
    /**
     * App bar offset saved by restoreAppBarOffset and reapplied by scheduleScrollRestore.
     */
    public int topOffset;
    /**
     * Forwards pager events to the MagicIndicator by hand, because the indicator is not bound to
     * the pager any other way, and updates toolbar and refresh state on each page change.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            NBSActionInstrumentation.onPageSelectedEnter(position, this);
            tabIndicator.onPageSelected(position);
            // indexOf returns -1 when there is no chat-room page, so on such groups every
            // selection resets the search bar and hides the keyboard.
            if (position != pagerAdapter.indexOf(getString(com.elnoren.mobile.R.string.topiclist_item_chat_room))) {
                updateSearchBar(1);
                hideSoftKeyboard();
            }
            updateButtons();
            // Pull-to-refresh stays enabled only on the first and third pages: position 0 or 2
            // enables it, position 1 or 3 disables it.
            if (position != 0) {
                if (position == 2) {
                    refreshLayout.setEnableRefresh(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                }
            } else {
                refreshLayout.setEnableRefresh(true);
            }
            NBSActionInstrumentation.onPageSelectedExit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            tabIndicator.onPageScrollStateChanged(state);
        }
    };

    /**
     * Receives the GroupResourceLoader started by refreshGroupInfoViews. On success and on
     * completion it asks the current page to reload if it is a ResourceListFragment; errors only
     * hide the spinner and show the message.
     */
    public GroupResourceLoader.LoadListener loadListener = new GroupResourceLoader.LoadListener() {
        @Override
        public void onSuccess(Resource parent, List<Resource> resources) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // Only the page under the pager's current index is reloaded; resource pages that are
            // not visible keep their old data until they reload themselves.
            if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ResourceListFragment) {
                ResourceListFragment resourceListFragment = (ResourceListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                resourceListFragment.reloadData();
            }
        }

        @Override
        public void onError(Resource parent, String message) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            ToastUtils.showLong(attachedActivity, message);
        }

        @Override
        public void onStart() {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onComplete() {
            if (isFinishing()) {
                return;
            }
            if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ResourceListFragment) {
                ResourceListFragment resourceListFragment = (ResourceListFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
                resourceListFragment.reloadData();
            }
        }
    };

    /**
     * Decides what to show when the topic list fails. A group with showTopicList 1 keeps the topic
     * area visible; otherwise the area hides, and when the error code is -2 its message is offered
     * through confirmJoin as a join prompt.
     */
    public TopicRootListFragment.OnTopicErrorListener topicErrorListener = new TopicRootListFragment.OnTopicErrorListener() {
        @Override
        public void onTopicError(GroupErrorData data) {
            if (group != null && group.getShowTopicList() == 1) {
                showTopicArea(true);
            } else {
                showTopicArea(false);
                if (data != null && data.getMsg().getErrorCode() == -2) {
                    confirmJoin(data.getErrorMsg());
                }
            }
        }
    };
    /**
     * Stores the user's rights reported by the topic list and refreshes the buttons, since
     * canAddOperation reads userAuth to decide whether the create-topic button shows.
     */
    public TopicRootListFragment.OnUserAuthListener topicAuthListener = new TopicRootListFragment.OnUserAuthListener() {
        @Override
        public void onUserAuth(UserAuth auth) {
            if (isFinishing()) {
                return;
            }
            userAuth = auth;
            updateButtons();
        }
    };
    /**
     * Listener registered with the GroupListManager singleton in onAttach.
     */
    public GroupListManager.Listener groupListener = new GroupListManager.Listener() {
        @Override
        public void onGroupsLoaded(List<Group> groupList) {
            if (!groupList.isEmpty()) {
                Group group = groupList.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }

        @Override
        public void onDataLoaded(List<Group> groupList, List<Topic> topicList, List<TopicFolder> folderList, List<Group> searchGroupList) {
            if (groupList != null && groupList.size() > 0) {
                Group group = groupList.get(0);
                if (group.getIsFolder() == 1) {
                    group.getId();
                }
            }
        }
    };

    //排序
    public TopicReplyOrder replyOrder = new TopicReplyOrder();

    /**
     * Result of viewModel.loadGroup. A success with result 1 finishes the pull-to-refresh and goes
     * to handleGroupResponse. A success with any other result shows the reload view, wired to
     * retry, and the server's error message. An error shows the network message, and any other
     * state only hides the spinner.
     */
    public Observer groupObserver = new Observer<ApiResult<TData<Group>>>() {
        @Override
        public void onChanged(@Nullable ApiResult<TData<Group>> result) {
            if (result.isSuccess()) {
                if (result.getData() != null) {
                    if (result.getData().getResult() == 1) {
                        refreshLayout.finishRefresh();
                        handleGroupResponse("", result, false);
                    } else {
                        reloadView.setVisibility(View.VISIBLE);
                        reloadView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                loadTopicsFromServer();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showShort(getActivity(), result.getData().getErrorMsg());
                    }
                }
            } else if (result.isError()) {
                loadingView.setVisibility(View.GONE);
                ToastUtils.showShort(getActivity(), getString(com.elnoren.mobile.R.string.error_network));
            } else {
                loadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Runs on the loader's background thread before onLoadFinished and turns the raw response into
     * typed data: a Group for groupLoaderId, so handleGroupResult can cast getData(); a
     * TabResource for tabLoaderId; only the status for the chat-info and cover-upload loaders,
     * whose handlers parse getRawData() themselves.
     */
    public DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case groupLoaderId:
                    DataParser.parseObject(context, result, Group.class);
                    break;
                case tabLoaderId:
                    DataParser.parseObject(context, result, TabResource.class);
                    break;
                case groupInfoLoaderId:
                    DataParser.parseResultStatus(context, result);
                    break;
                case uploadLoaderId:
                    DataParser.parseResultStatus(context, result);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Factory that attaches the caller's bundle as arguments; onCreateView reads keys such as
     * "group", "groupId", "bbsId", "name" and "courseGroupInfo" from it.
     */
    public static ResourceTopicListFragment createInstance(Bundle bundle) {
        ResourceTopicListFragment topicListFragment = new ResourceTopicListFragment();
        topicListFragment.setArguments(bundle);
        return topicListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Registrations here are undone in onDestroy; EventBus throws if the same subscriber
        // registers twice, so this must stay paired with that unregister. The top bar fields
        // belong to GroupBaseFragment and are set here so the base class sees them before the view
        // is built.
        super.onAttach(activity);
        ShowPicManager.getInstance().addListener(showPicListener);
        GroupListManager.getInstance().addListener(groupListener);
        groupCache = GroupTopicCacheDao.getInstance(attachedActivity);
        EventBus.getDefault().register(this);
        topBarHeight = 72;
        topBarExtraHeight = 25;
        topBarEnabled = false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records an analytics event each time the activity for this screen is created.
        MobclickAgent.onEvent(attachedActivity, "getIntoBBSSection");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracing calls must bracket every exit of onCreateView, which is why the early return
        // repeats the end call.
        NBSFragmentSession.fragmentOnCreateViewBegin(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment", container);
        View view = inflater.inflate(com.elnoren.mobile.R.layout.activity_resource_list, container, false);
        viewModel = ViewModelProviders.of(this).get(GroupModel.class);
        // Arguments are optional; any key missing from them stays null or 0 here.
        Bundle arguments = getArguments();
        if (arguments != null) {
            group = arguments.getParcelable("group");
            groupId = arguments.getString("groupId");
            bbsId = arguments.getString("bbsId");
            groupName = arguments.getString("name");
            validateMsgId = arguments.getString("validateMsgId");
            courseGroupInfo = arguments.getParcelable("courseGroupInfo");
            webSourceType = arguments.getInt("webSourceType");
            chapterDiscuss = arguments.getParcelable("chapterDiscuss");
        }
        // With no group object and neither id there is nothing to load, so the host activity is
        // closed and no view is returned.
        if (group == null && StringUtil.isEmpty(bbsId) && StringUtil.isEmpty(groupId)) {
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(ResourceTopicListFragment.class.getName(),
                    "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
            return null;
        }
        // Minimal group built from the ids so loadTopicsFromServer has a bbsid and id to request;
        // the server response replaces it wholesale in handleGroupResponse.
        if (group == null) {
            group = new Group();
            group.setId(groupId);
            group.setBbsid(bbsId);
            group.setName(groupName);
        }
        // Menu builders and button logic call getGroupAuth() methods without null checks, so an
        // empty GroupAuth is put in place; handleGroupResponse repeats this for each new group
        // object.
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }
        // Order matters: initViews calls refreshTitle, which reads selectedClassItem and
        // classItems set by parseClassItems, and loadTopicsFromServer touches loadingView and
        // refreshLayout, which initViews binds.
        parseClassItems();
        initViews(view);
        loadTopicsFromServer();
        loadStringResources();
        NBSFragmentSession.fragmentOnCreateViewEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Folder creation result; a returned folderType of 2 leaves the topic list alone, any
        // other type makes it request its topics again.
        if (requestCode == createFolderRequest) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                int type = bundle.getInt("folderType");
                if (type != 2) {
                    if (topicListFragment != null) {
                        topicListFragment.requestTopics(true);
                    }
                }
            }
        } else if (requestCode == createChatRequest) {
            // Chat creation result; the returned chat id is stored on the group so the group chat
            // entry can open it.
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                String groupChatId = bundle.getString("groupChatId");
                if (!StringUtil.isEmpty(groupChatId)) {
                    group.setGroupChatId(groupChatId);
                }
            }
        } else if (requestCode == 65298) {
            // Result of the create-topic screen started from the toolbar; the result code is not
            // checked, and any positive TopicId invalidates GroupDataManager's data before
            // reloading the topic list.
            if (data != null) {
                long topicId = data.getLongExtra("TopicId", 0L);
                if (topicId > 0L) {
                    GroupDataManager.getInstance().invalidate();
                    if (topicListFragment != null && !isFinishing()) {
                        topicListFragment.reload();
                    }
                }
            }
        } else if (requestCode == 65026) {
            // Result of GroupInfoActivity. Quitting finishes the host, and even then a returned
            // group still replaces the current one; the group is reloaded from the server only
            // when the screen reports dataChanged.
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    Group newGroup = bundle.getParcelable("group");
                    boolean isQuit = bundle.getBoolean("isQuit");
                    if (isQuit) {
                        attachedActivity.finish();
                    }
                    if (newGroup != null) {
                        group = newGroup;
                        boolean haveGroupChanged = bundle.getBoolean("dataChanged");
                        if (haveGroupChanged) {
                            loadTopicsFromServer();
                        }
                    }
                }
            }
        } else if (requestCode == noticeRequest) {
            if (resultCode == Activity.RESULT_OK) {
                if (topicListFragment != null) {
                    topicListFragment.reload();
                }
            }
        } else if (requestCode == classSelectRequest) {
            // The class selector started its own picker with this request code, so the raw result
            // is handed back to it.
            if (resultCode == Activity.RESULT_OK) {
                if (classSelectDialog != null) {
                    classSelectDialog.handleResult(data);
                }
            }
        } else if (requestCode == pickCameraRequest) {
            if (resultCode == Activity.RESULT_OK) {
                // Album picks arrive here because openPhotoPicker uses pickCameraRequest; the
                // limit of one means only the first item is used, and it is sent on to the upload
                // screen.
                List<AlbumItem> albumItems = (List<AlbumItem>) data.getSerializableExtra("selectedBmp");
                if (albumItems != null && albumItems.size() > 0) {
                    AlbumItem albumItem = albumItems.get(0);
                    String imagePath = albumItem.getMediaPath();
                    List<ImportFileInfo> fileList = new ArrayList<>();
                    fileList.add(new ImportFileInfo(imagePath));
                    startTopicUpload(fileList, null);
                }
            }
        } else if (requestCode == uploadRequest) {
            // After TopicUploadActivity reports success, the type 1 web tab reloads if it is the
            // current page.
            if (resultCode == Activity.RESULT_OK) {
                reloadWebTab(1);
            }
        } else if (requestCode == cameraCaptureRequest && resultCode == Activity.RESULT_OK) {
            // Only video captures are uploaded; other capture modes are ignored here.
            JCameraResult result = data.getParcelableExtra("data");
            if (result.getOptMode() == videoOptMode) {
                uploadVideo(result.getVideoUri());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onAttach and onCreateView; the offset listener is
        // removed only when the view was created.
        ShowPicManager.getInstance().removeListener(showPicListener);
        GroupListManager.getInstance().release();
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(this);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // One handler serves every view this class registers in initViews and refreshChatPreview,
        // dispatching on the view id.
        int id = v.getId();
        if (id == com.elnoren.mobile.R.id.btnLeft) {
            getActivity().onBackPressed();
        } else if (id == com.elnoren.mobile.R.id.btnRight) {
            // Rejects a second tap within 500 ms so the popup is not opened twice.
            if (CommonUtils.isFastClick(500L)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            showMoreMenu();
        } else if (id == com.elnoren.mobile.R.id.btnRight2) {
            if (group == null) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // On a type 1 web tab this button uploads (menu of camera, album and cloud) for
            // members and joins for others; on every other tab it creates a topic for members and
            // joins for others.
            if (pagerAdapter != null && getCurrentTabType() == 1) {
                if (group.getStatus_join() == 1) {
                    showUploadMenu();
                } else {
                    joinGroup(null);
                }
            } else {
                if (group.getStatus_join() == 1) {
                    rightButton2.setEnabled(true);
                    // Topic creation first requires a bound phone when the service config's
                    // getNoPhone() is 0 and the account has no phone, then a logged-in account.
                    if (ServiceAppConfig.getCurConfig().getNoPhone() == 0 && TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPhone())) {
                        PhoneBindHelper.showBindPhone(getContext());
                    } else {
                        if (!LoginChecker.checkLogin(getContext(), false)) {
                            NBSActionInstrumentation.onClickEventExit();
                            return;
                        }
                        Intent intent = new Intent(getActivity(), CreateTopicActivityNew.class);
                        Bundle bundle = new Bundle();
                        // A selected circle label is passed so the new topic starts under that
                        // label.
                        if (selectedTag != null) {
                            bundle.putParcelable("createTopicLable", selectedTag);
                        }
                        bundle.putParcelable("groupInfo", group);
                        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
                        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
                        intent.putExtra("args", bundle);
                        // 65298 is the request code matched in onActivityResult, where a returned
                        // topic id reloads the list.
                        startActivityForResult(intent, 65298);
                    }
                } else {
                    joinGroup(null);
                }
            }
        } else if (id == com.elnoren.mobile.R.id.searchBar) {
            if (group != null) {
                // Search target follows the current tab: type 5 opens the resource search on the
                // root folder, type 1 opens the community's search page if one exists, and any
                // other tab opens the topic search with the class and "clazzData" course info.
                int type = getCurrentTabType();
                if (type == 5) {
                    Intent intent = new Intent(attachedActivity, TopicResouceSearchActivity.class);
                    Bundle bundle = new Bundle();
                    Resource rootFolder = FeedbackSdk.rootFolder(attachedActivity);
                    bundle.putParcelable("group", group);
                    bundle.putString("groupId", group.getId());
                    bundle.putString("bbsId", group.getBbsid());
                    bundle.putParcelable("folder", rootFolder);
                    bundle.putInt("from", 0);
                    bundle.putInt("aboutResourceCount", 1);
                    intent.putExtra("args", bundle);
                    attachedActivity.startActivity(intent);
                } else if (type == 1) {
                    if (!TextUtils.isEmpty(searchUrl)) {
                        WebLinkOpener.getInstance().getRouter().open(attachedActivity, new WebLink().setTitle("").
                                setToolbarType(0).
                                setUrl(searchUrl));
                    }
                } else {
                    ChatCourseInfo chatCourseInfo = getArguments().getParcelable("clazzData");
                    FeedbackSdk.openTopicSearch(getActivity(), group, null, selectedClassItem, chatCourseInfo);
                }
            }
        } else if (id == com.elnoren.mobile.R.id.group_profile) {
            FeedbackSdk.openGroupProfile(getActivity(), group);
        } else if (id == com.elnoren.mobile.R.id.tvTitle) {
            showTitleMenu();
        } else if (id == com.elnoren.mobile.R.id.rltopiccheckview) {
            openTopicCheckList();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
        // Pull-to-refresh and touch interception follow the app bar: only a fully expanded bar
        // (offset 0 or more) enables refresh and asks the parent not to intercept the pager's
        // touches. Extend-type groups allow this only on the topic tab (type 4); e.g. an offset of
        // -120 on any tab disables refresh.
        if (group != null && group.getExtendType() == 1) {
            if (getCurrentTabType() == 4) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnableRefresh(true);
                    viewPager.getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    refreshLayout.setEnableRefresh(false);
                    viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else {
                refreshLayout.setEnableRefresh(false);
                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
            }
        } else if (verticalOffset >= 0) {
            refreshLayout.setEnableRefresh(true);
            viewPager.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            refreshLayout.setEnableRefresh(false);
            viewPager.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    @Subscribe
    public void refreshGroupInfoChatRoom(ChatRoomStatusEvent event) {
        // Status 5 reloads the type 1 web tab if it is showing; every other status is stored as
        // the group's chat-room flag and the tabs are rebuilt.
        int status = event.status;
        if (status == 5) {
            reloadWebTab(1);
        } else {
            group.setShowChatRoom(status);
            rebuildTabs();
        }
    }

    @Subscribe
    public void refreshTopicHomeTags(TopicTagsRefreshEvent event) {
        if (event != null) {
            int type = event.type;
            // Type 1 reloads the group. Ordinary groups rebuild their tabs and then refresh the
            // navigator; extend-type groups keep their pages (forceReload) and post one
            // TopicRefreshEvent after the response instead. Type 3 clears navigatorAdapter so the
            // reload builds a fresh one.
            if (type == 1) {
                if (group != null && group.getExtendType() != 1) {
                    forceReload = false;
                    pendingNavigatorRefresh = true;
                } else {
                    pendingRefreshPost = true;
                    forceReload = true;
                    pendingNavigatorRefresh = false;
                }
                loadTopicsFromServer();
            } else if (type == 3) {
                navigatorAdapter = null;
                loadTopicsFromServer();
            }
        }
    }

    @Subscribe
    public void updateTopicCheckSubscribe(TopicCheckEvent messageEvent) {
        // Status 1 shows the review entry only when the group reports topics waiting for review;
        // any other status hides it.
        if (messageEvent.status == 1) {
            if (group != null && group.getTopicNeedCheckCount() > 0) {
                updateCheckVisibility(true);
            } else {
                updateCheckVisibility(false);
            }
        } else {
            updateCheckVisibility(false);
        }
    }

    private void openGroupChat(String chatName) {
        // Opens the group's chat screen, passing the group and the display name for the chat.
        Intent intent = new Intent(attachedActivity, ChattingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putString("imGroupName", chatName);
        intent.putExtras(bundle);
        attachedActivity.startActivity(intent);
    }

    private void sendGroupMarketBroadcast() {
        // Broadcasts to the receivers registered for these action names; joinGroup sends both
        // after a successful join.
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.WebAppGroupSupermaketFragment");
        attachedActivity.sendBroadcast(intent);
    }

    private void sendMapViewerBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.elnoren.mobile.webapp.ui.MapWebAppViewerActivity");
        attachedActivity.sendBroadcast(intent);
    }

    private void showSendChatConfirm() {
        // Asks for confirmation, then fetches the group chat info through reloadGroupLoader, which
        // ends by posting the chat as a topic attachment.
        CustomerDialog dialog = new CustomerDialog(attachedActivity);
        dialog.setMessage("此群聊需要被邀请人同意才能加入,确定发送群聊？");
        dialog.setPositiveButton(getString(com.elnoren.mobile.R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                reloadGroupLoader();
                dialogInterface.dismiss();
            }
        }).setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), null).show();
    }

    /**
     * 更新话题区的可见性
     */
    private void applyTopicVisibility(boolean hasJoin) {
        // Shown: refreshes the header, then adjusts the tab strip only when the group has
        // recommendations or the user may add data folders. Hidden: only the search bar and
        // divider are hidden; the caller hides the pager and indicator.
        if (hasJoin) {
            refreshGroupInfoViews();
            if (hasRecommendations()) {
                if (group != null && group.getExtendType() == 1) {
                    List<LearningCommunity> learningList = learningCommunities;
                    // A learning group with exactly one community hides the tab strip, since one
                    // tab needs no selector; with several communities the strip is left as it is.
                    if (learningList != null && !learningList.isEmpty() && learningCommunities.size() == 1) {
                        tabIndicator.setVisibility(View.GONE);
                        tabDivider.setVisibility(View.GONE);
                    }
                } else if (hasCircleLabels()) {
                    tabIndicator.setVisibility(View.VISIBLE);
                    tabDivider.setVisibility(View.VISIBLE);
                } else {
                    if (group != null && group.getExtendType() != 1) {
                        tabIndicator.setVisibility(View.GONE);
                        tabDivider.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            searchBar.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }
    }

    private void showTopicArea(boolean show) {
        // Shared entry point for visibility decisions; updateSearchBar is called with mode 0 so
        // the search bar updates without expanding or collapsing the app bar.
        applyTopicVisibility(show);
        if (show) {
            viewPager.setVisibility(View.VISIBLE);
            updateSearchBar(0);
        } else {
            viewPager.setVisibility(View.GONE);
            tabIndicator.setVisibility(View.GONE);
        }
    }

    private void refreshGroupInfoViews() {
        // Header refresh that runs each time the topic area is shown; it also starts a fresh
        // resource load, so showing the area repeatedly repeats that request.
        updateButtons();
        refreshTitle();

        // A logo image wins over the member photo collage; the avatar mode tells GroupAvatar which
        // of the two it was given.
        if (group.getLogo_img() != null) {
            groupAvatar.setImage(group.getLogo_img().getLitimg());
            groupAvatar.setAvatarMode(1);
        } else {
            groupAvatar.setImage(group.getPhotoList());
            groupAvatar.setAvatarMode(0);
        }
        groupNameView.setText(group.getName());
        // Counts are formatted into localized templates, e.g. a member count of 12 fills the
        // template's integer slot with 12.
        memberCountView.setText(String.format(getString(com.elnoren.mobile.R.string.resource_member), Integer.valueOf(group.getMem_count())));
        topicCountView.setText(
                String.format(
                        getString(com.elnoren.mobile.R.string.resource_topic),
                        Integer.valueOf(group.getTopic_Count())
                ));

        refreshCoverImage();

        GroupResourceLoader loader = new GroupResourceLoader(group, AccountManager.getInstance().getAccount(), attachedActivity);
        loader.load(loadListener);
    }

    private List<String> buildGroupMenuItems() {
        // Menu for the resource tab: group manage or group detail depending on the add-member
        // right, the data entries when folders may be added, and forward when allowed.
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth.getAddMem() == 1) {
            menuItems.add(groupManageLabel);
        } else {
            menuItems.add(groupDetailLabel);
        }
        if (canAddDataFolder(group)) {
            addDataMenuItems(menuItems);
        }
        if (groupAuth.getShowForward() == 1) {
            menuItems.add(forwardGroupLabel);
        }
        return menuItems;
    }

    private void addDataMenuItems(List<String> menuItems) {
        // Each data right adds its own entries: addDataFolder adds new-folder, addData adds
        // edit-list and add-resource; handleMenuAction matches the latter two by the same resource
        // strings.
        if (group.getGroupAuth().getAddDataFolder() == 1) {
            menuItems.add(getString(com.elnoren.mobile.R.string.menu_group_list_new_folder));
        }
        if (group.getGroupAuth().getAddData() == 1) {
            menuItems.add(getString(com.elnoren.mobile.R.string.menu_group_list_edit));
            menuItems.add(getString(com.elnoren.mobile.R.string.menu_group_add_resource));
        }
    }

    private List<String> buildLearningMenuItems() {
        // Menu for web tabs: manage or detail first, then the current tab's community menus whose
        // own type matches the tab and which isMenuEnabled allows, then forward. A type 6 tab gets
        // no community entries.
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (groupAuth.getAddMem() == 1) {
            menuItems.add(groupManageLabel);
        } else {
            menuItems.add(groupDetailLabel);
        }
        if (getCurrentTabType() == 1) {
            if (typeOneMenus != null && !typeOneMenus.isEmpty()) {
                for (LearningCommMenu menu : typeOneMenus) {
                    int type = menu.getType();
                    String name = menu.getName();
                    String user = menu.getUser();
                    if (type == 1) {
                        //判断菜单是否有权限显示
                        if (isMenuEnabled(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        } else if (getCurrentTabType() == 2) {
            if (typeTwoMenus != null && !typeTwoMenus.isEmpty()) {
                for (LearningCommMenu menu : typeTwoMenus) {
                    int type = menu.getType();
                    String name = menu.getName();
                    String user = menu.getUser();
                    if (type == 2) {
                        //判断菜单是否有权限显示
                        if (isMenuEnabled(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        } else if (getCurrentTabType() == 3) {
            if (typeThreeMenus != null && !typeThreeMenus.isEmpty()) {
                for (LearningCommMenu menu : typeThreeMenus) {
                    int type = menu.getType();
                    String name = menu.getName();
                    String user = menu.getUser();
                    if (type == 3) {
                        //判断菜单是否有权限显示
                        if (isMenuEnabled(user, groupAuth.getAddMem(), groupAuth.getModifyName())) {
                            menuItems.add(name);
                        }
                    }
                }
            }
        }
        //转发小组菜单
        if (groupAuth.getShowForward() == 1) {
            menuItems.add(forwardGroupLabel);
        }
        return menuItems;
    }

    //生成 点击更多按钮后 菜单选项
    private List<String> buildChatMenuItems() {
        // Menu for topic tabs. The deptId 10000 case (isSpecialDept) drops manage/detail and "my
        // topics" but gains create-folder, stats and delete-reason entries; the other entries
        // depend on the group's rights and on circle labels.
        List<String> menuItems = new ArrayList<>();
        GroupAuth groupAuth = group.getGroupAuth();
        if (!isSpecialDept()) {
            if (groupAuth.getAddMem() == 1) {
                menuItems.add(groupManageLabel);
            } else {
                menuItems.add(groupDetailLabel);
            }
        }

        // Data entries are offered only when the group has no circle labels, the current page is
        // not the topic tab and the user has the addData right; before the pager exists only the
        // right is checked.
        if (pagerAdapter != null) {
            if (!hasCircleLabels() && viewPager.getCurrentItem() != pagerAdapter.indexOf(currentTagName) && groupAuth.getAddData() == 1) {
                addDataMenuItems(menuItems);
            }
        } else if (groupAuth.getAddData() == 1) {
            addDataMenuItems(menuItems);
        }

        // Create-folder needs the folder right or a non-zero course role, and appears only for the
        // special dept.
        if (groupAuth.getAddTopicFolder() == 1 || (courseGroupInfo != null && courseGroupInfo.getRole() != 0)) {
            if (isSpecialDept()) {
                menuItems.add(createFolderLabel);
            }
        }

        if (groupAuth.getBatchOperation() == 1) {
            menuItems.add(batchEditLabel);
        }
        groupAuth.getShowActivityManage();

        if (groupAuth.getShowRank2() == 1 && isSpecialDept()) {
            menuItems.add(statsLabel);
        }

        // With circle labels, sorting is offered only on the "全部" tab; without labels it is always
        // offered.
        if (hasCircleLabels() && TextUtils.equals(currentTagName, "全部")) {
            menuItems.add(topicSortLabel);
        } else if (!hasCircleLabels()) {
            menuItems.add(topicSortLabel);
        }

        if (!isSpecialDept()) {
            String myTopicTile = getResources().getString(com.elnoren.mobile.R.string.personcenter_myTopic);
            menuItems.add(myTopicTile);
        }

        // Delete-reason appears only for the special dept when the user's course role is 0.
        if (group.getGroupAuth().getShowDelReason() == 1) {
            if (!isSpecialDept()) {
                groupAuth.getAddMem();
            } else {
                if (courseGroupInfo != null && courseGroupInfo.getRole() == 0) {
                    menuItems.add(getString(com.elnoren.mobile.R.string.topic_delete_reason));
                }
            }
        }

        if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
            menuItems.add(sendNoticeLabel);
        }

        //转发小组菜单
        if (groupAuth.getShowForward() == 1) {
            menuItems.add(forwardGroupLabel);
        }

        return menuItems;
    }

    public boolean isSpecialDept() {
        // Compares the group's dept id with the fixed value 10000; the chat menu builder branches
        // on this result throughout.
        return group.getDeptId() == 10000;
    }

    private void updateButtons() {
        // Join button first, then the menu button, which may hide rightButton2 again on some tabs;
        // the order keeps that later decision.
        updateJoinButton();
        updateActionButton();
    }

    private void updateLeftButton() {
        // Restyles rightButton as a menu icon and shows it only when the menu for the current tab
        // would have entries; the list is built here just to test whether it is empty.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setText("");
        rightButton.setBackgroundResource(com.elnoren.mobile.R.color.transparent);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton.getLayoutParams();
        if (lp != null) {
            lp.rightMargin = DensityUtils.dp2px(getActivity(), 0.0F);
            rightButton.setLayoutParams(lp);
        }
        if (getCurrentTabType() == 1 || getCurrentTabType() == 2 || getCurrentTabType() == 3 || getCurrentTabType() == 6) {
            List<String> menuItems = buildLearningMenuItems();
            if (menuItems.isEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        } else {
            List<String> menuItems = buildChatMenuItems();
            if (menuItems.isEmpty()) {
                rightButton.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshTitle() {
        // Title source: non-course groups show the group name; course role 0 shows the course name
        // when known; other roles show the selected class name when a class is chosen and the list
        // is not empty, e.g. role 1 with class "Class 2" selected shows "Class 2".
        if (courseGroupInfo == null) {
            titleView.setText(group.getName());
        } else {
            if (courseGroupInfo.getRole() == 0) {
                if (courseGroupInfo.getSimpleCourseInfo() != null) {
                    titleView.setText(courseGroupInfo.getSimpleCourseInfo().name);
                } else {
                    titleView.setText(group.getName());
                }
            } else {
                if (selectedClassItem != null && classItems.size() >= 1) {
                    titleView.setText(selectedClassItem.getName());
                } else {
                    titleView.setText(group.getName());
                }
            }
        }
    }

    private void updateJoinButton() {
        // Members see an icon-only create button, shown only when userAuth grants the add
        // operation; non-members see a text "join" button that hides when the group's isShow is 0.
        if (isJoined(group)) {
            if (pagerAdapter != null) {
                viewPager.getCurrentItem();
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
            if (lp != null) {
                lp.rightMargin = 0;
                rightButton2.setLayoutParams(lp);
            }
            rightButton2.setMinWidth(0);
            rightButton2.setText("");
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.ic_new_topic, 0, 0, 0);
            rightButton2.setBackgroundResource(0);
            if (canAddOperation(group)) {
                rightButton2.setVisibility(View.VISIBLE);
            } else {
                rightButton2.setVisibility(View.GONE);
            }
        } else {
            rightButton2.setText(getString(com.elnoren.mobile.R.string.grouplist_join));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightButton2.getLayoutParams();
            if (lp != null) {
                lp.rightMargin = DensityUtils.dp2px(getActivity(), 5.0F);
                rightButton2.setLayoutParams(lp);
            }
            rightButton2.setMinWidth(DensityUtils.dp2px(getActivity(), 48.0F));
            rightButton2.setTextColor(-16737793);
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton2.setBackgroundResource(com.elnoren.mobile.R.drawable.bg_round_rect_blue);
            if (group.getIsShow() == 0) {
                rightButton2.setVisibility(View.GONE);
            } else {
                rightButton2.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateActionButton() {
        // Non-members get no menu button; on the chat-room tab the menu hides; on a type 1 web tab
        // rightButton2 turns into an add icon that onClick uses for uploads; the resource tab and
        // the other web tabs hide rightButton2.
        if (!isJoined(group)) {
            rightButton.setVisibility(View.GONE);
            return;
        }
        if (pagerAdapter != null) {
            if (viewPager.getCurrentItem() == pagerAdapter.indexOf(getString(com.elnoren.mobile.R.string.topiclist_item_chat_room))) {
                rightButton.setVisibility(View.GONE);
                return;
            }
            if (viewPager.getCurrentItem() == pagerAdapter.indexOf(currentTagName)) {
                updateLeftButton();
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(resourceTabName)) {
                updateLeftButton();
                rightButton2.setVisibility(View.GONE);
            } else if (getCurrentTabType() == 1) {
                updateLeftButton();
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(com.elnoren.mobile.R.drawable.ic_share_chat_add, 0, 0, 0);
                rightButton2.setText("");
                rightButton2.setBackgroundResource(com.elnoren.mobile.R.color.transparent);
                rightButton2.setVisibility(View.VISIBLE);
            } else {
                updateLeftButton();
                rightButton2.setVisibility(View.GONE);
            }
        } else {
            updateLeftButton();
        }
    }

    private void updateTabVisibility() {
        // Learning groups show the tab strip unless they have exactly one community; other groups
        // show it only when they have circle labels.
        if (group != null && group.getExtendType() == 1) {
            List<LearningCommunity> learningList = learningCommunities;
            if (learningList != null && !learningList.isEmpty() && learningCommunities.size() == 1) {
                tabIndicator.setVisibility(View.GONE);
                tabDivider.setVisibility(View.GONE);
            } else {
                tabIndicator.setVisibility(View.VISIBLE);
                tabDivider.setVisibility(View.VISIBLE);
            }
        } else if (hasCircleLabels()) {
            tabIndicator.setVisibility(View.VISIBLE);
            tabDivider.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
            tabDivider.setVisibility(View.GONE);
        }
    }

    private void refreshCoverImage() {
        // The cover shows only when showPic is 1 and an intro image exists. Its height is a third
        // of the screen width, e.g. 1080 px wide gives 1080 * 25 / 75 = 360 px. Tapping it offers
        // a cover change only with the modifyShowPic right.
        if (group.getShowPic() == 1) {
            List<String> introduceImgList = group.getIntroduceImgList();
            if (introduceImgList == null || introduceImgList.isEmpty()) {
                coverImage.setVisibility(View.GONE);
            } else {
                int coverDynamicHeight = DensityUtils.getScreenWidth(getActivity()) * 25 / 75;
                String imgUrl = introduceImgList.get(0);
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                lp.height = coverDynamicHeight;
                coverImage.setLayoutParams(lp);
                ActivityUtils.loadImage(getActivity(), imgUrl, coverImage);

                if (group.getGroupAuth().getModifyShowPic() == 1) {
                    coverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            changeCover(imgUrl);
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
                coverImage.setVisibility(View.VISIBLE);
            }
        } else {
            coverImage.setVisibility(View.GONE);
        }
        // The app bar offset is recorded after every cover change so the toolbar tap in
        // scheduleScrollRestore can put the bar back where it was.
        restoreAppBarOffset();
    }

    private void openTopicSetting() {
        // Opens the topic settings screen for this group; no result is awaited.
        Intent intent = new Intent(attachedActivity, GroupTopicSettingActivity.class);
        intent.putExtra("group", group);
        startActivity(intent);
    }

    private void openSendNotice() {
        // Builds the notice recipients from this group alone and forbids changing them; the
        // returned result reloads the topic list.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> groupList = new ArrayList<>();
        groupList.add(group);
        selPersonInfo.list_group.addAll(groupList);
        Intent intent = new Intent(getActivity(), CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(SourceConstants.KEY_FROM, SourceConstants.FROM_GROUP);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, noticeRequest);
    }

    private void openSignIn() {
        // Fills the sign-in URL template with the group id, the account's puid and uid and the
        // fixed value 17, and opens it in the common web viewer.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(CourseApi.getSignInUrl(), group.getId(), AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), Integer.valueOf(17)));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCamera() {
        // The keyboard is hidden before the camera opens. A busy voice call adds a tip, and the
        // button state is the same in both branches. Mode 2 with a max count of 1 returns one
        // capture, which arrives under cameraCaptureRequest.
        KeyboardUtil.hideKeyboard(getActivity().getCurrentFocus());
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        builder.setCameraType(1);
        builder.setShowAlbum(true);
        if (MediaServices.callState().isBusy()) {
            builder.setButtonState(258);
            builder.setTip("正在语音通话，请稍后再试");
        } else {
            builder.setButtonState(258);
        }
        builder.setMode(2);
        builder.setMaxCount(1);
        MediaServices.picker().openCamera(attachedActivity, this, builder.build(), cameraCaptureRequest);
    }

    private void openSortMenu() {
        // Four sort rows. Each stores its row index in replyOrder, reports a stats event and posts
        // a TopicRefreshEvent carrying a sort code that differs from the row index: rows 0, 1, 2,
        // 3 post codes 0, 3, 2, 1, so "posting time" (row 1) posts code 3.
        SortMenuDialog sortMenuDialog = new SortMenuDialog();
        sortMenuDialog.setSelectedIndex(replyOrder.getOrders());
        sortMenuDialog.addItem(new SortMenuDialog.SortItem() {
            @Override
            public void onItemClick(int index, int total) {
                GroupStats.onTopicSort(1);
                replyOrder.setOrders(0);
                EventBus.getDefault().post(new TopicRefreshEvent("topic_list", 0));
            }

            @Override
            public int getTitleRes() {
                return com.elnoren.mobile.R.string.topic_list_order_default;
            }
        }).setIndex(0).setNormalColor(getResources().getColor(com.elnoren.mobile.R.color.color_333333)).setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));

        sortMenuDialog.addItem(new SortMenuDialog.SortItem() {
            @Override
            public void onItemClick(int index, int total) {
                GroupStats.onTopicSort(2);
                replyOrder.setOrders(1);
                EventBus.getDefault().post(new TopicRefreshEvent("topic_list", 3));
            }

            @Override
            public int getTitleRes() {
                return com.elnoren.mobile.R.string.topic_list_order_posting_time;
            }
        }).setIndex(1).setNormalColor(getResources().getColor(com.elnoren.mobile.R.color.color_333333)).setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));

        sortMenuDialog.addItem(new SortMenuDialog.SortItem() {
            @Override
            public void onItemClick(int index, int total) {
                GroupStats.onTopicSort(3);
                replyOrder.setOrders(2);
                EventBus.getDefault().post(new TopicRefreshEvent("topic_list", 2));
            }

            @Override
            public int getTitleRes() {
                return com.elnoren.mobile.R.string.topic_list_order_parise;
            }
        }).setIndex(2).setNormalColor(getResources().getColor(com.elnoren.mobile.R.color.color_333333)).setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));

        sortMenuDialog.addItem(new SortMenuDialog.SortItem() {
            @Override
            public void onItemClick(int index, int total) {
                GroupStats.onTopicSort(4);
                replyOrder.setOrders(3);
                EventBus.getDefault().post(new TopicRefreshEvent("topic_list", 1));
            }

            @Override
            public int getTitleRes() {
                return com.elnoren.mobile.R.string.topic_list_order_reply_count;
            }
        }).setIndex(3).setNormalColor(getResources().getColor(com.elnoren.mobile.R.color.color_333333)).setSelectedColor(getResources().getColor(com.elnoren.mobile.R.color.elnoren_blue));

        sortMenuDialog.show(attachedActivity, refreshLayout);
    }

    private void openSourceShare() {
        // Forwards the group as shared content with source type 7 through the share helper.
        SourceData data = new SourceData();
        data.setSourceType(7);
        data.setGroup(group);
        SourceShareHelper.forward(getActivity(), data);
    }

    private void openGroupMission() {
        // Opens the group activity management screen for this group.
        Intent intent = new Intent(getActivity(), GroupMissionActivity.class);
        intent.putExtra("groupInfo", group);
        startActivity(intent);
    }

    private void openGroupInfo() {
        // Result code 65026 is handled in onActivityResult, where quitting finishes the host and a
        // changed group is reloaded.
        Intent intent = new Intent(getActivity(), GroupInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, 65026);
    }

    private void createGroupChat() {
        // The new chat starts with this group's members preselected; the returned chat id is
        // stored in onActivityResult.
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> groupList = new ArrayList<>();
        groupList.add(group);
        selPersonInfo.list_group.addAll(groupList);
        Intent intent = new Intent(attachedActivity, CreateChatOrAddMemberActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putInt("chatCreateFrom", 1);
        intent.putExtras(bundle);
        startActivityForResult(intent, createChatRequest);
    }

    private void createTopicFolder() {
        // Starts folder creation as a topic (non-resource) folder for the selected class; the
        // result reloads the topic list unless folderType is 2.
        Intent intent = new Intent(attachedActivity, TopicCreateFolderActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isCreate", true);
        bundle.putInt("from", 61217);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("groupInfo", group);
        bundle.putBoolean("isResFolder", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, createFolderRequest);
    }

    /**
     * 上传入口菜单：拍摄、相册、云盘
     */
    private void showUploadMenu() {
        // Items are matched back by their text, so the labels used to build the list and to
        // dispatch must come from the same resources. Cloud selection is limited to videos, the
        // album allows one item, and the camera opens in video mode.
        BottomMenuPopup menuPopup = new BottomMenuPopup();
        List<String> items = new ArrayList<>();
        items.add(attachedActivity.getResources().getString(com.elnoren.mobile.R.string.attach_take_pic));
        items.add(attachedActivity.getResources().getString(com.elnoren.mobile.R.string.choose_pick));
        items.add(attachedActivity.getResources().getString(com.elnoren.mobile.R.string.choose_from_cloud));
        menuPopup.init(attachedActivity, items);
        menuPopup.showAtParent(parentView);
        menuPopup.setOnMenuClickListener(new BottomMenuPopup.OnMenuClickListener() {
            @Override
            public void onMenuClick(String item) {
                if (StringUtil.equals(item, attachedActivity.getResources().getString(com.elnoren.mobile.R.string.choose_from_cloud))) {
                    selectCloudVideo();
                } else if (StringUtil.equals(item, attachedActivity.getResources().getString(com.elnoren.mobile.R.string.choose_pick))) {
                    openPhotoPicker(1);
                } else if (StringUtil.equals(item, attachedActivity.getResources().getString(com.elnoren.mobile.R.string.pc_file))) {
                    PcFilePicker.open(attachedActivity, null, pcFileRequest);
                } else if (StringUtil.equals(item, attachedActivity.getResources().getString(com.elnoren.mobile.R.string.attach_take_pic))) {
                    openCamera();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void selectCloudVideo() {
        // Cloud selection for one video file; the service returns LiveData, observed with this
        // fragment as lifecycle owner so the callback stops with the fragment.
        List<String> supportExp = new ArrayList<>();
        supportExp.addAll(CloudFileTypes.getSupportExtensions());
        CloudSelectRules rules = new CloudSelectRules();
        rules.setMaxCount(1);
        rules.setTitleClickAble(1);
        rules.setFolderEnable(1);
        rules.setSupportExp(supportExp);
        rules.setSubscribeSupportExp(new ArrayList<>());
        rules.setFilterType(CloudFragment.Category.video.name());
        ARouter.getInstance().navigation(ICloudDiskService.class).selectFiles(getContext(), rules).observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> files) {
                if (files != null) {
                    List<CloudDiskFile1> cloudFiles = new ArrayList<>();
                    // The returned list is cast to CloudDiskFile1 items; an element of another
                    // type would throw ClassCastException while copying.
                    for (CloudDiskFile1 file : (List<CloudDiskFile1>) (List) files) {
                        cloudFiles.add(file);
                    }
                    if (cloudFiles.size() > 0) {
                        startTopicUpload(null, cloudFiles);
                    }
                }
            }
        });
    }

    private void hideSoftKeyboard() {
        // Hides the keyboard only if the input method is active, using the title view's window
        // token.
        InputMethodManager imm = (InputMethodManager) titleView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(titleView.getApplicationWindowToken(), 0);
        }
    }

    private void loadStringResources() {
        // Requires an attached activity; the static labels take these values for every instance
        // from here on.
        Resources resources = getActivity().getResources();
        groupChatLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupchat);
        sendNoticeLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_sendNotice);
        groupSettingLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupsetting);
        groupDetailLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_groupinfo);
        groupManageLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_setting);
        createFolderLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_createFolder);
        forwardGroupLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_forward);
        groupStatsLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_rank);
        topicManageLabel = resources.getString(com.elnoren.mobile.R.string.pcenter_notes_group_topic_topicsetting);
        batchEditLabel = resources.getString(com.elnoren.mobile.R.string.menu_group_ht_manage);
        topicSortLabel = resources.getString(com.elnoren.mobile.R.string.menu_group_topic_sort);
    }

    private TopicTagsInfo getCircleLabelAt(int position) {
        // Pager position 0 is the synthetic "all" tab that rebuildTabs prepends, so position p
        // maps to circle label p - 1: position 0 gives null, position 2 gives the second label,
        // and positions past the list give null.
        int index = position - 1;
        if (hasCircleLabels()) {
            List<TopicTagsInfo> copyTopicTagsInfoList = group.getCircleLabel();
            if (index >= 0 && index < copyTopicTagsInfoList.size()) {
                return copyTopicTagsInfoList.get(index);
            }
        }
        return null;
    }

    private void setTitleDrawable(int drawableId) {
        // Bounds must be set explicitly because setCompoundDrawables does not size the drawable
        // itself.
        Drawable drawableRight = getResources().getDrawable(drawableId);
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            titleView.setCompoundDrawables(null, null, drawableRight, null);
            titleView.setCompoundDrawablePadding(20);
        }
    }

    /**
     * 标题可以点击
     */
    private void showTitleMenu() {
        // Only course groups with a non-zero role may switch class; the arrow flips up while the
        // dialog is open and dismissListener flips it back.
        if (courseGroupInfo == null) {
            return;
        }
        if (courseGroupInfo.getRole() == 0) {
            return;
        }
        setTitleDrawable(com.elnoren.mobile.R.drawable.blue_ic_up);
        classSelectDialog = new ClassSelectDialog<>(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        classSelectDialog.setOnItemSelectedListener(classSelectListener);
        classSelectDialog.setCanceledOnTouchOutside(false);
        classSelectDialog.setOnDismissListener(dismissListener);
        classSelectDialog.setItems(classItems);
        classSelectDialog.setSelectedItem(selectedClassItem);
        classSelectDialog.setRequestCode(classSelectRequest);
        classSelectDialog.show();
    }

    /**
     * 聊天预览元素
     */
    private void refreshChatPreview() {
        // The chat header shows only for a non-zero course role with a known course and a real
        // class; class id "-1" (the default item) and role 0 hide it. Text and time come from the
        // locally stored conversation for the class chat id.
        if (selectedClassItem == null || courseGroupInfo == null || courseGroupInfo.getSimpleCourseInfo() == null || StringUtil.equals(selectedClassItem.getClassId(), "-1") ||
                courseGroupInfo.getRole() == 0) {
            groupChatHeader.setVisibility(View.GONE);
            return;
        }
        final Course course = courseGroupInfo.getSimpleCourseInfo();
        final String chatId = selectedClassItem.getChatId();
        ConversationInfo conversationInfo = ConversationDao.getInstance(attachedActivity).getConversation(chatId);
        if (conversationInfo != null) {
            Spannable content = conversationInfo.getContent();
            if (content == null || content.length() == 0) {
                recentMessageView.setVisibility(View.GONE);
            } else {
                recentMessageView.setText(content);
                recentMessageView.setVisibility(View.VISIBLE);
            }
            long lastMsgTime = conversationInfo.getLastMsgTime();
            // A missing or non-positive last message time hides the time view instead of
            // formatting 0.
            if (lastMsgTime <= 0L) {
                chatTimeView.setVisibility(View.GONE);
            } else {
                String chatTime = ChatTimeFormatter.format(lastMsgTime, attachedActivity);
                chatTimeView.setText(chatTime);
                chatTimeView.setVisibility(View.VISIBLE);
            }
        } else {
            recentMessageView.setVisibility(View.GONE);
            chatTimeView.setVisibility(View.GONE);
        }
        groupChatHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openClassChat(chatId, selectedClassItem, course);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        groupChatHeader.setVisibility(View.VISIBLE);
    }

    private void openClassChat(String chatId, CourseGroupClassItem classItem, Course course) {
        // A blank chat id or missing course opens nothing.
        if (StringUtil.isBlank(chatId) || course == null) {
            return;
        }
        Clazz clazz = new Clazz();
        clazz.id = classItem.getClassId();
        clazz.bbsid = classItem.getClassBbsid();
        clazz.chatid = classItem.getChatId();
        clazz.course = course;
        CourseChatLauncher.getInstance().openClassChat(attachedActivity, clazz, false);
    }

    /**
     * 更新话题审核入口的可见性
     */
    private void updateCheckVisibility(boolean isExit) {
        // The review entry shows only for non-learning groups and only to users with the
        // add-member right; passing false always hides it.
        if (isExit) {
            if (group != null) {
                if (group.getExtendType() == 1) {
                    topicCheckView.setVisibility(View.GONE);
                } else {
                    if (canAddMember(group)) {
                        topicCheckView.setVisibility(View.VISIBLE);
                    } else {
                        topicCheckView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            topicCheckView.setVisibility(View.GONE);
        }
    }

    private void updateSearchBar(int mode) {
        // Learning groups show the bar on a type 1 tab with a search page and on the topic and
        // resource tabs (4 and 5); other groups always show it. With mode 1 the app bar is
        // expanded or collapsed to match.
        if (group != null && group.getExtendType() == 1) {
            // && binds tighter than ||, so this reads as (type 1 with a search URL) or type 4 or
            // type 5.
            if (getCurrentTabType() == 1 && !TextUtils.isEmpty(searchUrl) || getCurrentTabType() == 4 || getCurrentTabType() == 5) {
                searchBar.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    appBarLayout.setExpanded(true);
                }
            } else {
                searchBar.setVisibility(View.GONE);
                if (mode == 1) {
                    appBarLayout.setExpanded(false);
                }
            }
        } else {
            searchBar.setVisibility(View.VISIBLE);
            if (mode == 1) {
                appBarLayout.setExpanded(true);
            }
        }
    }

    /**
     * 将班级信息Json字符串解析出来
     */
    private void parseClassItems() {
        // Class JSON parsing. Each item gets its list index as bId and its name copied to bName. A
        // stored position of -1 selects the dialog's default item, and a position in range selects
        // that class; any other position leaves no selection.
        if (courseGroupInfo == null) {
            return;
        }
        String groupClassesStr = courseGroupInfo.getClassInfos();
        if (StringUtil.isBlank(groupClassesStr)) {
            classItems = new ArrayList<>();
            return;
        }
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<List<CourseGroupClassItem>>() {
        }.getType();
        List<CourseGroupClassItem> groupClassItems = (List<CourseGroupClassItem>) NBSGsonInstrumentation.fromJson(gson, groupClassesStr, type);
        if (groupClassItems == null) {
            groupClassItems = new ArrayList<>();
        }
        classItems = groupClassItems;
        for (int i = 0; i < groupClassItems.size(); i++) {
            CourseGroupClassItem item = groupClassItems.get(i);
            if (item != null) {
                item.setbName(item.getName());
                item.setbId(i);
            }
        }
        int position = courseGroupInfo.getPosition();
        if (position == -1) {
            selectedClassItem = ClassSelectDialog.defaultItem(courseGroupInfo.getCourseId(), courseGroupInfo.getRole());
        } else if (position >= 0 && position < groupClassItems.size()) {
            selectedClassItem = groupClassItems.get(position);
        }
    }

    /**
     * 重置所有标签
     */
    public void rebuildTabs() {
        // Rebuilds every page from the current group. The previous page index is kept and restored
        // when it still exists, and the pager and navigator adapters are attached again so the
        // indicator matches the new titles.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        }
        int currentItem = viewPager.getCurrentItem();
        pagerAdapter.clearPages();
        // Pages are cleared before views are removed so the pager does not try to keep fragments
        // for the old titles.
        viewPager.removeAllViews();
        Bundle bundle = new Bundle();
        // Arguments are copied so every topic page sees the original launch keys plus the latest
        // group, class and reload flag.
        bundle.putAll(getArguments());
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putParcelable("chapterDiscuss", chapterDiscuss);
        bundle.putBoolean(TopicRootListFragment.LOAD_STATE_KEY, forceReload);
        if (group != null) {
            if (group.getExtendType() == 1) {
                learningCommunities = group.getExtendItem();
                if (learningCommunities != null && !learningCommunities.isEmpty()) {
                    for (LearningCommunity community : learningCommunities) {
                        int type = community.getType();
                        String url = community.getUrl();
                        String name = community.getName();
                        Fragment fragment = createWebFragment(url, "");
                        // Community type decides the page: 1 and 2 are web pages that also set the
                        // search URL and menus, 4 is the topic list under the community's name, 5
                        // is the resource list at the root folder, and any other type is a web
                        // page whose menus go into typeThreeMenus.
                        if (type == 1) {
                            searchUrl = community.getSearchUrl();
                            typeOneMenus = community.getMenu();
                            pagerAdapter.addPage(fragment, name);
                            continue;
                        }
                        if (type == 2) {
                            typeTwoMenus = community.getMenu();
                            pagerAdapter.addPage(fragment, name);
                            continue;
                        }
                        if (type == 4) {
                            currentTagName = name;
                            topicListFragment = TopicRootListFragment.newInstance(bundle);
                            topicListFragment.setOnUserAuthListener(topicAuthListener);
                            topicListFragment.setOnTopicErrorListener(topicErrorListener);
                            pagerAdapter.addPage(topicListFragment, currentTagName);
                            continue;
                        }
                        if (type == 5) {
                            resourceTabName = name;
                            Resource rootFolder = FeedbackSdk.rootFolder(attachedActivity);
                            Bundle resourceArgs = new Bundle();
                            resourceArgs.putParcelable("group", group);
                            resourceArgs.putString("groupId", group.getId());
                            resourceArgs.putString("bbsId", group.getBbsid());
                            resourceArgs.putParcelable("folder", rootFolder);
                            resourceArgs.putInt("from", 0);
                            resourceArgs.putInt("aboutResourceCount", 1);
                            resourceFragment = GroupResourceFragment.newInstance(resourceArgs);
                            pagerAdapter.addPage(resourceFragment, resourceTabName);
                            continue;
                        }
                        typeThreeMenus = community.getMenu();
                        pagerAdapter.addPage(fragment, name);
                    }
                }
            } else {
                // Circle labels give one topic page per label, preceded by a synthetic "全部" tag
                // with uuid "-1" at position 0, which becomes topicListFragment. Without labels a
                // single topic page is inserted at the group's topic index.
                if (group != null && group.getCircleLabel() != null) {
                    List<TopicTagsInfo> labels = new ArrayList<>(group.getCircleLabel());
                    if (!labels.isEmpty()) {
                        if (pagerAdapter != null) {
                            pagerAdapter.clearPages();
                        }
                        TopicTagsInfo allTag = new TopicTagsInfo();
                        allTag.setUuid("-1");
                        allTag.setName("全部");
                        labels.add(0, allTag);
                        for (int i = 0; i < labels.size(); i++) {
                            TopicTagsInfo tagsInfo = labels.get(i);
                            String name;
                            if (i == 0) {
                                name = tagsInfo.getName();
                                currentTagName = name;
                            } else {
                                name = tagsInfo.getName();
                            }
                            // Each label page gets its own copy of the shared bundle so the tag it
                            // stores does not leak into other pages.
                            Bundle tagArgs = new Bundle(bundle);
                            tagArgs.putParcelable("topicTagsInfo", tagsInfo);
                            TopicRootListFragment fragment = TopicRootListFragment.newInstance(tagArgs);
                            if (i == 0) {
                                topicListFragment = fragment;
                                topicListFragment.setOnUserAuthListener(topicAuthListener);
                                topicListFragment.setOnTopicErrorListener(topicErrorListener);
                            }
                            pagerAdapter.insertPage(i, fragment, name);
                        }
                    } else {
                        currentTagName = getString(com.elnoren.mobile.R.string.topiclist_item_topic);
                        topicListFragment = TopicRootListFragment.newInstance(bundle);
                        topicListFragment.setOnUserAuthListener(topicAuthListener);
                        topicListFragment.setOnTopicErrorListener(topicErrorListener);
                        // insertPage clamps the index, so a topic index larger than the page count
                        // appends the page at the end.
                        pagerAdapter.insertPage(group.getTopicIndex(), topicListFragment, currentTagName);
                    }
                } else {
                    currentTagName = getString(com.elnoren.mobile.R.string.topiclist_item_topic);
                    topicListFragment = TopicRootListFragment.newInstance(bundle);
                    topicListFragment.setOnUserAuthListener(topicAuthListener);
                    topicListFragment.setOnTopicErrorListener(topicErrorListener);
                    pagerAdapter.insertPage(group.getTopicIndex(), topicListFragment, currentTagName);
                }
            }
        }
        hasChatRoom();
        try {
            // The pager adapter must be set before a navigator adapter is created, because both
            // navigator adapters read titles through viewPager.getAdapter(); any exception here is
            // printed and the rest of the rebuild continues.
            viewPager.setAdapter(pagerAdapter);
            if (group != null && group.getExtendType() == 1) {
                if (navigatorAdapter == null) {
                    navigatorAdapter = new FixedNavigatorAdapter(getContext());
                }
            } else if (navigatorAdapter == null) {
                navigatorAdapter = new ScaleNavigatorAdapter(getContext());
            }
            navigator.setAdapter(navigatorAdapter);
            navigator.setAdjustMode(false);
            navigator.setIndicatorOnTop(true);
            tabIndicator.setNavigator(navigator);
            tabIndicator.onPageSelected(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTabVisibility();
        // A saved index past the new page count falls back to the first page, e.g. index 3 with
        // only 2 pages becomes 0; index 0 needs no call since the pager starts there.
        if (currentItem >= pagerAdapter.getCount()) {
            currentItem = 0;
        }
        if (currentItem != 0) {
            viewPager.setCurrentItem(currentItem);
        }
        if (pendingNavigatorRefresh) {
            refreshNavigator();
            pendingNavigatorRefresh = false;
        }
    }

    private void rebuildTabsIfIdle() {
        // Skipped while forceReload is set so an in-place refresh does not recreate the pages.
        if (!forceReload) {
            rebuildTabs();
        }
    }

    private void refreshNavigator() {
        // Makes the navigator and pager re-read their titles and pages after a reload.
        if (navigator != null) {
            navigator.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private boolean isSingleLearningCommunity() {
        // True only for a learning group with exactly one community that is not the topic type.
        boolean single = false;
        if (group != null && group.getExtendType() == 1) {
            List<LearningCommunity> learningList = learningCommunities;
            if (learningList != null && !learningList.isEmpty() && learningCommunities.size() == 1 && learningCommunities.get(0).getType() != 4) {
                single = true;
            }
        }
        return single;
    }

    private boolean hasChatRoom() {
        return group.getShowChatRoom() == 1;
    }

    private boolean hasCircleLabels() {
        if (group != null) {
            List<TopicTagsInfo> copyTopicTagsInfoList = group.getCircleLabel();
            return copyTopicTagsInfoList != null && !copyTopicTagsInfoList.isEmpty();
        } else {
            return false;
        }
    }

    private boolean hasRecommendations() {
        // True when the group reports recommendations or the user may add data folders;
        // applyTopicVisibility adjusts the tab strip only in that case.
        return group.getHasRecs() > 0 || canAddDataFolder(group);
    }

    private void reloadWebTab(int itemType) {
        // Reloads the web page only if the current page is a community of the given type. Without
        // a match the label stays empty, and indexOf of the empty label returns -1 unless some
        // page has an empty title, so nothing reloads.
        String label = "";
        if (learningCommunities != null && !learningCommunities.isEmpty()) {
            for (LearningCommunity community : learningCommunities) {
                String name = community.getName();
                int type = community.getType();
                if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == itemType) {
                    label = name;
                }
            }
        }
        int index = pagerAdapter.indexOf(label);
        if (index < 0) {
            return;
        }
        Fragment fragment = pagerAdapter.getItem(index);
        if (fragment instanceof WebAppViewerFragment) {
            WebAppViewerFragment webAppViewerFragment = (WebAppViewerFragment) fragment;
            if (webAppViewerFragment.getWebViewer() != null) {
                webAppViewerFragment.getWebViewer().reload();
            }
        }
    }

    private int getCurrentTabType() {
        // Finds the community whose title sits at the current pager index and returns its type (1
        // to 6); returns 0 for non-learning groups, for an unknown type or when no title matches.
        // E.g. communities [A type 4, B type 1] with page 1 current give 1.
        int item_type = 0;
        if (learningCommunities == null || learningCommunities.isEmpty()) {
            return item_type;
        }
        for (LearningCommunity community : learningCommunities) {
            String name = community.getName();
            int type = community.getType();
            if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 1) {
                return 1;
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 2) {
                return 2;
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 3) {
                return 3;
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 4) {
                return 4;
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 5) {
                return 5;
            } else if (viewPager.getCurrentItem() == pagerAdapter.indexOf(name) && type == 6) {
                return 6;
            }
        }
        return item_type;
    }

    // 记录 AppBarLayout 当前的偏移量
    private void restoreAppBarOffset() {
        // The offset lives in the AppBarLayout's Behavior, so it is read from the layout params; a
        // bar without a behavior keeps the previous value.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) lp.getBehavior();
        if (behavior != null) {
            topOffset = behavior.getTopAndBottomOffset();
        }
    }

    private void scheduleScrollRestore() {
        // Toolbar tap: the current page scrolls back to its top, then after 30 ms the saved app
        // bar offset is reapplied and a 1 px nested pre-scroll makes the bar settle at it before
        // refresh is re-enabled.
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        refreshCurrentPage();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
                if (behavior != null) {
                    behavior.setTopAndBottomOffset(topOffset);
                    behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, 1, new int[2]);
                }
                refreshLayout.setEnableRefresh(true);
            }
        }, 30L);
    }

    private void refreshCurrentPage() {
        // Topic pages scroll to their top; resource pages reload from the top; other pages are
        // left as they are.
        Fragment fragment = pagerAdapter.getItem(viewPager.getCurrentItem());
        if (fragment instanceof TopicRootListFragment) {
            ((TopicRootListFragment) fragment).scrollToTop();
        } else if (fragment instanceof ResourceListFragment) {
            ResourceListFragment resourceListFragment = (ResourceListFragment) fragment;
            resourceListFragment.refreshFromTop();
        }
    }

    private void reloadGroupLoader() {
        // The old loader is destroyed first so initLoader starts a new chat-info request; the
        // result reaches handleChatInfoResult, which posts the chat as an attachment.
        LoaderManager lm = getLoaderManager();
        lm.destroyLoader(groupInfoLoaderId);
        Bundle args = new Bundle();
        String url = ApiUrls.getGroupChatInfoUrl(AccountManager.getInstance().getAccount().getPuid(), group.getId());
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(groupInfoLoaderId, args, new DataLoaderCallbacks());
    }

    //打开 批量编辑界面
    private void openBatchEditFolder() {
        Bundle bundle = new Bundle();
        // The topic list is handed over through TopicCache under the key "topicList" rather than
        // through the bundle; it is copied only when the topic list fragment is added, so
        // topicListFragment must be non-null here.
        bundle.putParcelable("folder", null);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
        bundle.putString("batchEditTitle", batchEditLabel);
        if (topicListFragment.isAdded()) {
            ArrayList<Topic> data = topicListFragment.getListTopics();
            TopicCache.getInstance().put("topicList", data);
        }
        BatchEditTopicFolderActivity.start(getActivity(), bundle);
    }

    private void openRank() {
        // Opens the group's rank page in the web viewer; a blank URL opens nothing.
        String rankUrl = group.getRankUrl();
        if (!StringUtil.isBlank(rankUrl)) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(rankUrl);
            params.setUseClientTool(0);
            Intent intent = new Intent(attachedActivity, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            attachedActivity.startActivity(intent);
        }
    }

    public void reloadTopicContent() {
        // Pull-to-refresh entry. On type 1 and 2 web tabs only the web page reloads and the
        // refresh ends at once; otherwise the group reloads, ordinary groups rebuilding their tabs
        // and extend-type groups keeping them and posting a TopicRefreshEvent.
        if (getCurrentTabType() != 1 && getCurrentTabType() != 2) {
            if (group != null && group.getExtendType() != 1) {
                forceReload = false;
                pendingNavigatorRefresh = true;
                loadTopicsFromServer();
            } else {
                forceReload = true;
                pendingNavigatorRefresh = false;
                loadTopicsFromServer();
                EventBus.getDefault().post(new TopicRefreshEvent());
            }
        } else {
            reloadWebTab(getCurrentTabType());
            refreshLayout.finishRefresh();
        }
    }

    private void loadTopicsFromServer() {
        // Offline, the cached group JSON for this account and group is used when present;
        // otherwise a "no data" toast is shown, and either way the pull-to-refresh finishes.
        if (!CommonUtils.isNetworkAvailable(attachedActivity)) {
            GroupInTopicCache cacheInfo = groupCache.get(AccountManager.getInstance().getAccount().getPuid(), group.getId());
            if (cacheInfo != null) {
                handleGroupResponse(cacheInfo.getCacheContent(), null, true);
            } else {
                ToastUtils.show(getContext(), "暂无数据");
            }
            refreshLayout.finishRefresh();
            return;
        }
        // An in-place refresh keeps the spinner hidden so the pages are not covered while they
        // update.
        if (forceReload) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);

        HashMap<String, Object> params = new HashMap<>();
        // sourceType is sent only when it is 1; any other value leaves it out of the request.
        int sourceType = webSourceType;
        if (sourceType == 1) {
            params.put("sourceType", sourceType);
        }
        // The observer is attached with this fragment as owner, so results arriving after the
        // fragment is destroyed are not delivered.
        viewModel.loadGroup(group.getBbsid(), group.getId(), 256, params).observe(this, groupObserver);
    }

    private void reloadTabResource() {
        loadTabResource(group);
    }

    public void loadTabResource(Group group) {
        // Replaces the shared group before building the resource URL from its id; the result
        // reaches handleTabResult, whose retry button calls back here with the same group.
        this.group = group;
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getGroupResourceUrl(1, this.group.getId(), -1L, 0));
        getLoaderManager().destroyLoader(tabLoaderId);
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(tabLoaderId, args, new DataLoaderCallbacks());
    }

    /**
     * 标题区
     */
    private void setupTitleClick() {
        // Course groups hide the chat header until a class is chosen; only non-zero roles make the
        // title clickable, with a down arrow as hint.
        if (courseGroupInfo == null) {
            return;
        }
        groupChatHeader.setVisibility(View.GONE);

        if (courseGroupInfo.getRole() == 0) {
            return;
        }

        titleView.setOnClickListener(this);
        setTitleDrawable(com.elnoren.mobile.R.drawable.blue_ic_down);
    }

    private void showMoreMenu() {
        List<String> menuItems;
        // Circle-label groups always get the topic menu. Otherwise the current page decides: topic
        // tab gives the topic menu, resource tab the group menu, web tabs 1, 2, 3 and 6 the
        // learning menu, and any other page passes null to the popup.
        if (hasCircleLabels() && group != null && group.getExtendType() != 1) {
            menuItems = buildChatMenuItems();
        } else {
            menuItems = viewPager.getCurrentItem() == pagerAdapter.indexOf(currentTagName) ? buildChatMenuItems()
                    : viewPager.getCurrentItem() == pagerAdapter.indexOf(resourceTabName) ? buildGroupMenuItems()
                    : getCurrentTabType() != 1 && getCurrentTabType() != 2 && getCurrentTabType() != 3 && getCurrentTabType() != 6 ? null : buildLearningMenuItems();
        }
        final GroupMorePopup morePopup = new GroupMorePopup();
        morePopup.init(getActivity(), menuItems, replyOrder);
        morePopup.showAsDropDown(rightButton, 8388693, DensityUtils.dp2px(getContext(), 2.0F), -DensityUtils.dp2px(getContext(), 2.0F));
        morePopup.setOnItemClickListener(new GroupMorePopup.OnItemClickListener() {
            @Override
            public void onClickItem(String item) {
                // The popup closes before the debounce check, so a rejected fast tap still
                // dismisses it.
                morePopup.dismiss();
                if (CommonUtils.isFastClick(500L)) {
                    return;
                }
                handleMenuAction(item);
            }
        });
    }

    private void handleMenuAction(String label) {
        // Actions are chosen by comparing the clicked text with the static labels and resource
        // strings. Create-folder makes a topic folder on the topic tab and a resource folder
        // elsewhere; both stats labels open the rank page; labels matching none of these fall back
        // to the current web tab's community menus.
        if (StringUtil.equals(label, createFolderLabel)) {
            if (viewPager.getCurrentItem() != pagerAdapter.indexOf(currentTagName)) {
                if (resourceFragment != null) {
                    resourceFragment.createFolder();
                }
            } else {
                createTopicFolder();
            }
        } else if (StringUtil.equals(label, groupChatLabel)) {
            createGroupChat();
        } else if (StringUtil.equals(label, sendNoticeLabel)) {
            openSendNotice();
        } else if (StringUtil.equals(label, groupManageLabel)) {
            GroupStats.onGroupManage(0);
            openGroupInfo();
        } else if (StringUtil.equals(label, resourceManageLabel)) {
            // Opens resource management for the group with request code 64172, which
            // onActivityResult does not list.
            FeedbackSdk.openResourceManage(getActivity(), group.getId(), group.getBbsid(), 0, 64172);
        } else if (StringUtil.equals(label, forwardGroupLabel)) {
            openSourceShare();
        } else if (StringUtil.equals(label, activityManageLabel)) {
            openGroupMission();
        } else if (StringUtil.equals(label, groupDetailLabel)) {
            GroupStats.onGroupInfo(1);
            openGroupInfo();
        } else if (StringUtil.equals(label, groupChatRoomLabel)) {
            openGroupChat(group.getGroupChatId());
        } else if (StringUtil.equals(label, signInLabel)) {
            openSignIn();
        } else if (StringUtil.equals(label, sendGroupChatLabel)) {
            reloadGroupLoader();
        } else if (!StringUtil.equals(label, groupStatsLabel) && !StringUtil.equals(label, statsLabel)) {
            if (StringUtil.equals(label, topicManageLabel)) {
                openTopicSetting();
            } else if (StringUtil.equals(label, batchEditLabel)) {
                openBatchEditFolder();
            } else if (StringUtil.equals(label, topicSortLabel)) {
                GroupStats.onTopicSort(0);
                openSortMenu();
            } else if (StringUtil.equals(label, getString(com.elnoren.mobile.R.string.menu_group_add_resource))) {
                if (resourceFragment != null) {
                    resourceFragment.addResource();
                }
            } else if (StringUtil.equals(label, getString(com.elnoren.mobile.R.string.menu_group_list_edit))) {
                if (resourceFragment != null) {
                    resourceFragment.editList();
                }
            } else if (StringUtil.equals(label, getString(com.elnoren.mobile.R.string.topic_delete_reason))) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);
                bundle.putParcelable("courseGroupClassInfo", selectedClassItem);
                bundle.putString("topTitleText", getString(com.elnoren.mobile.R.string.topic_delete_reason));
                bundle.putInt("recycleType", 2);
                bundle.putBoolean("choiceModel", false);
                TopicRecycleBinActivity.start(attachedActivity, bundle);
            } else if (StringUtil.equals(label, getString(com.elnoren.mobile.R.string.personcenter_myTopic))) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("group", group);
                bundle.putBoolean("choiceModel", false);
                UsersTopicTabActivity.start(attachedActivity, bundle);
            } else if (getCurrentTabType() == 1) {
                handleCommunityMenuClick(typeOneMenus, label);
            } else if (getCurrentTabType() == 2) {
                handleCommunityMenuClick(typeTwoMenus, label);
            } else if (getCurrentTabType() == 3) {
                handleCommunityMenuClick(typeThreeMenus, label);
            }
        } else {
            openRank();
        }
    }

    private void handleGroupResponse(String handResult, ApiResult<TData<Group>> result, boolean fromCache) {
        // Shared by server and cache loads: the old group's last update time is kept, the new
        // group replaces the old one, server results are cached for offline use, and the tabs,
        // topic area and review entry are refreshed.
        loadingView.setVisibility(View.GONE);
        long time = group.getLastUpdateTime();
        if (fromCache) {
            Gson gson = GsonProvider.getGson();
            group = NBSGsonInstrumentation.fromJson(gson, handResult, Group.class);
        } else {
            // A null data object here would fail at getLastUpdateTime handling below, since the
            // later steps read `group` without a null check.
            group = result.getData().getData();
            if (group != null) {
                Logger2.debug("mGroupgetBbsid = " + group.getBbsid());
                boolean isExtend = false;
                List<LearningCommunity> community = group.getExtendItem();
                if (community != null) {
                    Logger2.debug("extendItem = " + community.toString());
                    for (LearningCommunity l : community) {
                        int type = l.getType();
                        Logger2.debug("l = " + l.toString());
                        // A community of type 6 marks the group conversation with "6"; otherwise
                        // the marker is an empty string.
                        if (type == 6) {
                            isExtend = true;
                            break;
                        }
                    }
                }
                GroupConversationDao.getInstance(attachedActivity).update(group.getId(), group.getName(), isExtend ? "6" : "");
                Gson gson = GsonProvider.getGson();
                String groupCacheJson = NBSGsonInstrumentation.toJson(gson, group);
                groupCache.save(group.getId(), group.getId(), 1, AccountManager.getInstance().getAccount().getPuid(), groupCacheJson);
            }
        }
        // The update time read before the swap is written back onto the new object when it was
        // positive, so it survives a reload.
        if (time > 0L) {
            group.setLastUpdateTime(time);
        }
        if (group.getGroupAuth() == null) {
            group.setGroupAuth(new GroupAuth());
        }

        int showGroup = group.getIsShow();
        int showTopicList = group.getShowTopicList();
        // Tabs are rebuilt before the extend-type topic list is updated, so topicListFragment
        // already points at the page that will show.
        rebuildTabsIfIdle();
        if (group != null && group.getExtendType() == 1) {
            if (topicListFragment != null) {
                topicListFragment.updateGroup(group);
                if (pendingRefreshPost) {
                    EventBus.getDefault().post(new TopicRefreshEvent());
                }
                pendingRefreshPost = false;
            }
        }

        forceReload = false;
        //优先识别showTopicList
        if (showTopicList == 1) {
            // Decision order: the topic area shows when the list is public, or the user has
            // joined, or the group's isShow is not 0; only a non-member of a hidden group with a
            // private list sees it hidden.
            showTopicArea(true);
        } else if (isJoined(group)) {
            showTopicArea(true);
        } else if (showGroup == 0) {
            showTopicArea(false);
        } else {
            showTopicArea(true);
        }

        if (group != null) {
            // The review entry needs both review enabled and at least one waiting topic.
            if (group.getTopicNeedCheck() == 1 && group.getTopicNeedCheckCount() > 0) {
                updateCheckVisibility(true);
            } else {
                updateCheckVisibility(false);
            }
        }
    }

    private Fragment createWebFragment(String webUrl, String customTitle) {
        // Web pages start without toolbar or client tool, locked to portrait, and show a close
        // button on forwarded pages; an empty title leaves the page's own title.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(webUrl);
        if (!TextUtils.isEmpty(customTitle)) {
            params.setTitle(customTitle);
        }
        params.setUseClientTool(0);
        params.setToolbarType(0);
        params.setCanLandscape(false);
        params.setShowCloseBtnOnForwardPage(1);
        webAppFragment = WebAppViewerFragment.newInstance(params);
        return webAppFragment;
    }

    private void handleChatInfoResult(Result result) {
        // Reads groupChatId, groupname and the logo array from "data"; a blank chat id stops here,
        // while a non-success status shows the server message.
        if (result.getStatus() == 1) {
            try {
                String rawData = result.getRawData();
                JSONObject jsonObject = new JSONObject(rawData);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                if (dataJson != null) {
                    String groupChatId = dataJson.optString("groupChatId");
                    String name = dataJson.optString("groupname");
                    JSONArray chatLogoArray = dataJson.optJSONArray("chatLogo");
                    ArrayList<String> chatLogoList = new ArrayList<>();
                    if (chatLogoArray != null) {
                        for (int i = 0; chatLogoArray.length() > i; i++) {
                            chatLogoList.add(chatLogoArray.getString(i));
                        }
                    }
                    if (StringUtil.isBlank(groupChatId)) {
                        return;
                    }
                    sendChatGroupAttachment(groupChatId, name, chatLogoList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.show(attachedActivity, result.getMessage());
        }
    }

    public void sendChatGroupAttachment(String groupChatId, String name, ArrayList<String> chatLogoList) {
        // Wraps the chat group in one attachment and posts it to the group as the current account;
        // a result of 1 reloads the topic list, anything else shows the error message and a null
        // result does nothing.
        AttChatGroup chatGroup = new AttChatGroup();
        chatGroup.setGroupId(groupChatId);
        chatGroup.setListPic(chatLogoList);
        chatGroup.setGroupName(name);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(createChatGroupAttachment(chatGroup));
        TopicAttachmentSender.getInstance().send(attachedActivity, group, AccountManager.getInstance().getAccount(), attachments, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                TData data = (TData) result;
                if (data.getResult() == 1) {
                    if (topicListFragment != null) {
                        topicListFragment.reload();
                    }
                } else {
                    ToastUtils.show(attachedActivity, data.getErrorMsg());
                }
            }

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    private Attachment createChatGroupAttachment(AttChatGroup chatGroup) {
        // Chat-group attachments carry attachment type 30 and a mission of atype 37 alongside the
        // chat group data.
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(30);
        AttMission mission = new AttMission();
        mission.setAtype(37);
        attachment.setAtt_mission(mission);
        attachment.setAtt_chat_group(chatGroup);
        return attachment;
    }

    private void handleIntroImageResult(Result result) {
        // Cover upload result. The image list arrives as a JSON string inside "data" and is
        // decoded a second time; the group's list is cleared and refilled in place, then the cover
        // redraws. Failures show the server message or a default apology.
        loadingView.setVisibility(View.GONE);
        if (result.getStatus() == 1) {
            try {
                String rawData = result.getRawData();
                JSONObject jsonObject = new JSONObject(rawData);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String introduceImageListStr = dataJson.optString("introduceImgList");
                Type type = new TypeToken<List<String>>() {
                }.getType();
                List<String> introduceImageList = (List<String>) NBSGsonInstrumentation.fromJson(new Gson(), introduceImageListStr, type);
                if (introduceImageList != null) {
                    group.getIntroduceImgList().clear();
                    group.getIntroduceImgList().addAll(introduceImageList);
                    refreshCoverImage();
                }
            } catch (Exception e) {
                Logger2.error("ResourceTopicListFragment", Log.getStackTraceString(e));
            }
        } else {
            String message = result.getMessage();
            message = StringUtil.isEmpty(message) ? "抱歉，小组封面修改失败~~(>_<)~~，请稍后再试" : message;
            ToastUtils.show(attachedActivity, message);
        }
    }

    private void handleGroupResult(Result result) {
        // Server result for the group loader: same update-time carry-over and visibility decision
        // as handleGroupResponse, except that showTopicList is not consulted and nothing is
        // cached. Failure shows the reload view wired to loadTopicsFromServer.
        if (result.getStatus() == 1) {
            loadingView.setVisibility(View.GONE);
            long time = group.getLastUpdateTime();
            group = (Group) result.getData();
            if (time > 0L) {
                group.setLastUpdateTime(time);
            }
            if (group.getGroupAuth() == null) {
                group.setGroupAuth(new GroupAuth());
            }
            int showGroup = group.getIsShow();
            rebuildTabsIfIdle();
            forceReload = false;

            if (isJoined(group)) {
                showTopicArea(true);
            } else if (showGroup == 0) {
                showTopicArea(false);
            } else {
                showTopicArea(true);
            }
            refreshLayout.finishRefresh();
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    loadTopicsFromServer();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils.showShort(getActivity(), result.getMessage());
        }
    }

    private void handleTabResult(Result result) {
        // A missing list is replaced by an empty one; the spinner is hidden through uiHandler, and
        // failure shows a retry button that repeats the tab resource load.
        if (result.getStatus() == 1) {
            TabResource tabResource = (TabResource) result.getData();
            if (tabResource.getList() == null) {
                tabResource.setList(new ArrayList<Resource>());
            }
            tabResource.getList();
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            });
        } else {
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    reloadTabResource();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            ToastUtils.showShort(getActivity(), result.getMessage());
        }
    }

    private void openTopicCheckList() {
        // Opens the review list for this group, ignoring taps within 500 ms of the previous one.
        if (group == null) {
            return;
        }
        if (CommonUtils.isFastClick(500L)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        TopicCheckListActivity.start(attachedActivity, bundle);
    }

    private void handleCommunityMenuClick(List<LearningCommMenu> learningList, String label) {
        // Each menu of type 1 to 3 whose name equals the clicked label opens its URL with its own
        // toolbar type; several entries with the same name would each open a page.
        if (learningList == null || learningList.isEmpty()) {
            return;
        }
        for (LearningCommMenu menu : learningList) {
            int type = menu.getType();
            int toolbarType = menu.getToolbarType();
            String name = menu.getName();
            String url = menu.getUrl();
            if (type == 1 || type == 2 || type == 3) {
                if (StringUtil.equals(label, name)) {
                    WebLink webLink = new WebLink();
                    webLink.setTitle(name);
                    webLink.setUrl(url);
                    webLink.setToolbarType(toolbarType);
                    WebLinkOpener.getInstance().getRouter().open(attachedActivity, webLink);
                }
            }
        }
    }

    @Override
    public void onCoverSelected(String filePath) {
        // Cover picked elsewhere in the base fragment's flow is uploaded at once.
        uploadGroupCover(filePath);
    }

    /**
     * 上传封面
     */
    private void uploadGroupCover(String filePath) {
        // The old upload loader is destroyed first so a second cover starts a new request; the
        // file goes in the "introduce_imgs" part and the fields identify the user and group.
        getLoaderManager().destroyLoader(uploadLoaderId);
        loadingView.setVisibility(View.VISIBLE);

        String url = ApiUrls.getUploadCoverUrl();

        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        HashMap<String, String> fieldsMap = buildRequestParams();
        HashMap<String, File> filesMap = new HashMap<>();
        filesMap.put("introduce_imgs", new File(filePath));
        getLoaderManager().initLoader(uploadLoaderId, args, new DataLoaderCallbacks(fieldsMap, filesMap));
    }

    private HashMap<String, String> buildRequestParams() {
        // Identity fields: uid when the account has one, otherwise puid; bbsid when the group has
        // one, otherwise circleId.
        HashMap<String, String> fieldsMap = new HashMap<>();
        if (StringUtil.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
            fieldsMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
        } else {
            fieldsMap.put("uid", AccountManager.getInstance().getAccount().getUid());
        }

        if (group != null) {
            if (!TextUtils.isEmpty(group.getBbsid())) {
                fieldsMap.put("bbsid", group.getBbsid());
            } else {
                fieldsMap.put("circleId", group.getId());
            }
        }
        return fieldsMap;
    }

    /**
     * Right checks; each treats a missing group or GroupAuth as "no".
     */
    private boolean canAddDataFolder(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddDataFolder() == 1;
    }

    private boolean canAddMember(Group group) {
        return group != null && group.getGroupAuth() != null && group.getGroupAuth().getAddMem() == 1;
    }

    /**
     * Reads only userAuth delivered by the topic list, not the passed group; it is false until
     * that callback has arrived.
     */
    private boolean canAddOperation(Group group) {
        return userAuth != null && userAuth.getOperationAuth() != null && userAuth.getOperationAuth().getAdd() == 1;
    }

    private boolean isJoinCheckRequired(Group group) {
        return group != null && group.getIsCheck() == 1;
    }

    private boolean isJoined(Group group) {
        return group != null && group.getStatus_join() == 1;
    }

    /**
     * 确认加入小组
     */
    private void confirmJoin(String message) {
        // Groups that require review go straight to the join request with the standard review
        // message; others ask first in showJoinDialog.
        if (isJoinCheckRequired(group)) {
            joinGroup(getString(com.elnoren.mobile.R.string.join_group_dialog_title_message));
        } else {
            showJoinDialog(message);
        }
    }

    private void showJoinDialog(String message) {
        // The dialog cannot be dismissed by back or outside taps; declining closes the host
        // activity, joining runs joinGroup.
        CustomerDialog dialog = new CustomerDialog(getActivity());
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(com.elnoren.mobile.R.string.schedule_join), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                joinGroup(null);
                dialog.dismiss();
            }
        }).setNegativeButton(getString(com.elnoren.mobile.R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }).show();
    }

    private void joinGroup(final String message) {
        // Members are ignored. On success the local group is marked joined, its member count grows
        // by one, the buttons and topic list refresh, any validation message is marked handled,
        // the join time is stored, the group list is refreshed, both broadcasts are sent and the
        // topic area shows.
        if (group.getStatus_join() != 1) {
            GroupJoinHelper join = GroupJoinHelper.create(attachedActivity, group, getLoaderManager(), joinLoaderId);
            join.setJoinListener(new GroupJoinHelper.JoinListener() {
                @Override
                public void onFailure(String errorMsg) {
                    String errorMessage = StringUtil.isEmpty(errorMsg) ? "加入小组失败" : errorMsg;
                    ToastUtils.show(attachedActivity, errorMessage);
                }

                @Override
                public void onFinish() {
                    if (isFinishing()) {
                        return;
                    }
                    rightButton2.setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                }

                @Override
                public void onStart() {
                    rightButton2.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess() {
                    if (isFinishing()) {
                        return;
                    }
                    group.setStatus_join(1);
                    group.setMem_count(group.getMem_count() + 1);
                    updateButtons();
                    if (topicListFragment != null && topicListFragment.isAdded()) {
                        topicListFragment.reload();
                    }
                    if (!TextUtils.isEmpty(validateMsgId)) {
                        EventBus.getDefault().post(new ValidateMsgEvent(validateMsgId, 1));
                    }
                    long joinTime = System.currentTimeMillis();
                    GroupManager.getInstance(attachedActivity).updateJoinTime(attachedActivity, group.getId(), joinTime);
                    ToastUtils.show(attachedActivity, "欢迎加入" + group.getName() + "小组，快去留下你的足迹吧");
                    GroupManager.getInstance(attachedActivity).loadGroups(attachedActivity, GroupManager.LoadMode.REFRESH);
                    sendGroupMarketBroadcast();
                    sendMapViewerBroadcast();
                    updateTabVisibility();
                    showTopicArea(true);
                }

                @Override
                public void onResponse(TData<String> result) {
                }
            });
            join.requestJoin(parentView, message, new GroupApplyHelper.ApplyListener() {

                @Override
                public void onApplySent(Group resultGroup, String msg) {
                    // An application that awaits approval is acknowledged, and the host activity
                    // closes after three seconds while the toast stays visible.
                    resultGroup.setCheck(0);
                    String text = StringUtil.isEmpty(msg) ? "您的申请已发送成功" : msg;
                    ToastUtils.show(getContext(), text);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 3000L);
                }

                @Override
                public void onResponse(TData<String> result) {
                }

                @Override
                public void onApplyFailed(String errorMsg) {
                    String text = StringUtil.isEmpty(errorMsg) ? "请求发送失败" : errorMsg;
                    ToastUtils.show(attachedActivity, text);
                }

                @Override
                public void onRequestStart() {
                }

                @Override
                public void onClose() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * 初始化视图
     *
     * @param rootView 根视图
     */
    private void initViews(View rootView) {
        // A tap on the toolbar scrolls the current page to its top and puts the app bar back at
        // its saved offset.
        toolbarView = rootView.findViewById(com.elnoren.mobile.R.id.toolbar);
        toolbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scheduleScrollRestore();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(com.elnoren.mobile.R.id.pull_refresh_resource);
        tabDivider = rootView.findViewById(com.elnoren.mobile.R.id.tablayout_below_divider);
        appBarLayout = (AppBarLayout) rootView.findViewById(com.elnoren.mobile.R.id.appbar);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(com.elnoren.mobile.R.id.clbarLayout);
        parentView = rootView.findViewById(com.elnoren.mobile.R.id.parentView);

        rootView.findViewById(com.elnoren.mobile.R.id.btnLeft).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvTitle);
        rightButton = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setOnClickListener(this);

        rightButton2 = (Button) rootView.findViewById(com.elnoren.mobile.R.id.btnRight2);
        rightButton2.setOnClickListener(this);
        searchBar = rootView.findViewById(com.elnoren.mobile.R.id.searchBar);
        searchBar.setOnClickListener(this);
        rootView.findViewById(com.elnoren.mobile.R.id.group_profile).setOnClickListener(this);
        groupAvatar = (GroupAvatar) rootView.findViewById(com.elnoren.mobile.R.id.ga_avatar);
        groupNameView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_name);
        memberCountView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_member_count);
        topicCountView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tv_topic_count);
        coverImage = (ImageView) rootView.findViewById(com.elnoren.mobile.R.id.iv_group_cover);
        tabIndicator = (MagicIndicator) rootView.findViewById(com.elnoren.mobile.R.id.tabs_home_page);
        tabIndicator.setVisibility(View.GONE);
        navigator = new CommonNavigator(getContext());

        viewPager = (DispatchViewPager) rootView.findViewById(com.elnoren.mobile.R.id.vp_resource);
        // Up to 10 pages on each side stay alive, so tab switches keep their loaded state; swiping
        // is turned off through setCanScroll(false), leaving title taps to change pages.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setCanScroll(false);
        ViewPagerPreparer viewPagerPreparer = new ViewPagerPreparer(attachedActivity);
        viewPagerPreparer.setMode(0);
        viewPagerPreparer.bind(viewPager);

        loadingView = rootView.findViewById(com.elnoren.mobile.R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        reloadView = rootView.findViewById(com.elnoren.mobile.R.id.reload);
        reloadView.setVisibility(View.GONE);
        // The pager listener drives the indicator and button state; pull-to-refresh runs
        // reloadTopicContent.
        viewPager.addOnPageChangeListener(pageChangeListener);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                reloadTopicContent();
            }
        });
        appBarLayout.addOnOffsetChangedListener(this);
        // After the first layout the title shrinks to 14 sp when it wraps to two or more lines and
        // otherwise uses 18 sp; the listener removes itself so this runs once.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleView.getLineCount() >= 2) {
                    titleView.setTextSize(14.0F);
                } else {
                    titleView.setTextSize(18.0F);
                }
                titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        titleView.setMaxLines(2);
        refreshTitle();
        groupChatHeader = rootView.findViewById(com.elnoren.mobile.R.id.rlGroupChatHeadView);
        recentMessageView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvResentMessage);
        chatTimeView = (TextView) rootView.findViewById(com.elnoren.mobile.R.id.tvChatTime);
        groupChatHeader.setVisibility(View.GONE);
        setupTitleClick();
        topicCheckView = rootView.findViewById(com.elnoren.mobile.R.id.rltopiccheckview);
        topicCheckView.setOnClickListener(this);
    }

    private boolean isMenuEnabled(String ut, int addMem, int modifyName) {
        // A menu shows for user type "0" always, for "1" and "15" only with the add-member right,
        // and for "5" only with the rename right; any other type hides it. ut must not be null,
        // since equals is called on it.
        return ut.equals("0") ||
                ((ut.equals("1") || ut.equals("15")) && addMem == 1) ||
                (ut.equals("5") && modifyName == 1);
    }

    // 选择相册
    public void openPhotoPicker(int type) {
        // Album opens with an empty preselection, original images allowed and a limit of one; the
        // type chooses the media kind and the result arrives under pickCameraRequest.
        Bundle bundle = new Bundle();
        bundle.putInt("canChooseOriginalImg", 1);
        List<AlbumItem> selectedBmp = new ArrayList<>();
        bundle.putSerializable("selectedBmp", (Serializable) selectedBmp);
        bundle.putInt(imgMaxSizeKey, 1);
        bundle.putInt("chooseMediaType", type);
        MediaServices.picker().openAlbum(attachedActivity, this, bundle, pickCameraRequest);
    }

    private void startTopicUpload(List<ImportFileInfo> fileList, List<CloudDiskFile1> cloudFiles) {
        // Local files and cloud files travel under separate keys and either may be absent; the
        // group's bbsid is sent as an empty string when it has none.
        Intent intent = new Intent(getContext(), TopicUploadActivity.class);
        Bundle bundle = new Bundle();
        if (fileList != null && !fileList.isEmpty()) {
            ArrayList<ImportFileInfo> selectFiles = new ArrayList<>();
            selectFiles.addAll(fileList);
            bundle.putSerializable("selectFile", selectFiles);
        }
        if (cloudFiles != null && !cloudFiles.isEmpty()) {
            bundle.putSerializable("selectCloudDiskFile1", (Serializable) cloudFiles);
        }
        if (group != null) {
            bundle.putString("bbsid", !TextUtils.isEmpty(group.getBbsid()) ? group.getBbsid() : "");
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, uploadRequest);
    }

    private void uploadVideo(final Uri videoUri) {
        // A null URI does nothing. The attachment is built on the shared executor because reading
        // the video may be slow, then uiHandler returns to the main thread to start the upload; a
        // null attachment or missing video part starts nothing.
        if (videoUri == null) {
            return;
        }
        editorData = new EditorData();
        editorData.setId(UUID.randomUUID().toString());
        uploadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final UploadAttachment attachment = VideoAttachmentUtil.createUploadAttachment(getContext(), videoUri,
                        editorData.getId(), SourceConstants.SOURCE_VIDEO);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (attachment != null) {
                            AttVideo attVideo = attachment.getAttachment().getAtt_video();
                            if (attVideo != null) {
                                String filePath = attVideo.getFile_path();
                                List<ImportFileInfo> fileList = new ArrayList<>();
                                fileList.add(new ImportFileInfo(filePath));
                                startTopicUpload(fileList, null);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing begins before super.onCreate and ends after it.
        NBSTraceEngine.startTracingInFragment(ResourceTopicListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ResourceTopicListFragment.class.getName());
    }

    @Override
    public void onPause() {
        // Lifecycle overrides only wrap the super calls with the tracing instrumentation.
        NBSFragmentSession.getInstance().fragmentSessionPause(ResourceTopicListFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(ResourceTopicListFragment.class.getName(),
                        "com.elnoren.mobile.group.branch.ResourceTopicListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ResourceTopicListFragment.class.getName(),
                "com.elnoren.mobile.group.branch.ResourceTopicListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ResourceTopicListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loader callbacks shared by all four loaders. The form fields and files are only needed for
     * the cover upload and are added to the loader arguments there.
     */
    public final class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public HashMap<String, String> formFields;
        public HashMap<String, File> formFiles;

        public DataLoaderCallbacks() {
        }

        public DataLoaderCallbacks(HashMap<String, String> fields, HashMap<String, File> files) {
            this.formFields = fields;
            this.formFiles = files;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader;

            switch (id) {
                case groupLoaderId:
                case tabLoaderId:
                case groupInfoLoaderId:
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListener);
                    break;
                case uploadLoaderId://上传封面
                    // The maps go into the Bundle as Serializable values, which HashMap and File
                    // allow.
                    args.putSerializable("fieldsMap", formFields);
                    args.putSerializable("filesMap", formFiles);
                    loader = new DataLoader(getActivity(), args);
                    loader.setOnCompleteListener(completeListener);
                    break;
                default:
                    loader = null;
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed before handling so the next initLoader with the same id runs
            // a new request instead of returning this result again.
            getLoaderManager().destroyLoader(id);
            switch (id) {
                case groupLoaderId:
                    handleGroupResult(result);
                    break;
                case tabLoaderId:
                    handleTabResult(result);
                    break;
                case groupInfoLoaderId:
                    handleChatInfoResult(result);
                    break;
                case uploadLoaderId:
                    //处理封面图
                    handleIntroImageResult(result);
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
     * Pager adapter kept as two parallel lists of pages and titles that must stay the same length.
     * POSITION_NONE makes every page be re-created after notifyDataSetChanged, which rebuildTabs
     * relies on after replacing the lists.
     */
    public static class TabPagerAdapter extends FragmentStatePagerAdapter {

        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void clearPages() {
            fragments.clear();
            titles.clear();
            notifyDataSetChanged();
        }

        private void addPage(Fragment fragment, String title) {
            // No notifyDataSetChanged here; rebuildTabs sets the adapter on the pager after adding
            // pages.
            fragments.add(fragment);
            titles.add(title);
        }

        private void insertPage(int position, Fragment fragment, String title) {
            // Positions past the end are clamped, e.g. inserting at 5 into 2 pages appends at
            // index 2; a negative position throws IndexOutOfBoundsException.
            if (position > fragments.size()) {
                position = fragments.size();
            }
            fragments.add(position, fragment);
            titles.add(position, title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        private int indexOf(String title) {
            // First page with an equal title, or -1; duplicate titles resolve to the first page.
            return titles.indexOf(title);
        }
    }

    public static class SafeHandler extends Handler {
        /**
         * Holds the fragment weakly so queued messages and delayed runnables do not keep it alive;
         * messages fall through to the default handling.
         */
        public WeakReference<ResourceTopicListFragment> fragmentRef;

        public SafeHandler(ResourceTopicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
        }
    }

    public class ScaleNavigatorAdapter extends CommonNavigatorAdapter {
        /**
         * Scaling title style used for non-learning groups; page count and titles are read from
         * the pager's adapter.
         */
        public ScaleNavigatorAdapter(Context context) {
        }

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            ScalePagerTitleView pagerTitleView = new ScalePagerTitleView(context);
            pagerTitleView.setText("" + viewPager.getAdapter().getPageTitle(index));
            pagerTitleView.setTextSize(16.0F);
            pagerTitleView.setNormalColor(Color.parseColor("#666666"));
            pagerTitleView.setSelectedColor(Color.parseColor("#333333"));
            pagerTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // A tap on a topic page makes it the current topic list and wires its
                    // callbacks, records its title and circle label, then switches page.
                    Fragment item = pagerAdapter.getItem(index);
                    if (item instanceof TopicRootListFragment) {
                        topicListFragment = (TopicRootListFragment) item;
                        topicListFragment.setOnUserAuthListener(topicAuthListener);
                        topicListFragment.setOnTopicErrorListener(topicErrorListener);
                    }
                    currentTagName = "" + viewPager.getAdapter().getPageTitle(index);
                    selectedTag = getCircleLabelAt(index);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return pagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            LinePagerIndicator indicator = new LinePagerIndicator(context);
            // The line under the selected title is 16 dp wide and 2 dp high with rounded ends.
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(2);
            indicator.setRoundRadius(DensityUtils.dp2px(context, 2.0F));
            indicator.setLineHeight(DensityUtils.dp2px(context, 2.0F));
            indicator.setLineWidth(DensityUtils.dp2px(context, 16.0F));
            return indicator;
        }
    }

    public class FixedNavigatorAdapter extends CommonNavigatorAdapter {
        /**
         * Title views are created and measured once here; getTitleView returns these same views.
         */
        public List<SimplePagerTitleView> titleViews = new ArrayList<>();

        public FixedNavigatorAdapter(Context context) {
            int screenWidth = DensityUtils.getScreenWidth(getActivity());
            int i = 0;
            // An UNSPECIFIED measure spec gives each title its natural width, which is summed into
            // totalWidth.
            int measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            int totalWidth = 0;
            for (int index = 0; index < viewPager.getAdapter().getCount(); index++) {
                SimplePagerTitleView view = createTitleView(context, viewPager.getAdapter().getPageTitle(index));
                view.measure(measureSpec, measureSpec);
                totalWidth += view.getMeasuredWidth();
                titleViews.add(view);
            }
            if (titleViews.size() == 5) {
                // 五个标签时平分剩余空间作为左右内边距
                int edge = DensityUtils.dp2px(context, 15.0F);
                // With exactly five titles, 15 dp edges are kept and the rest of the width becomes
                // equal padding on the inner sides. E.g. screen 1080 px, edge 45 px, titles 500
                // px: (1080 - 90 - 500) / 4 / 2 = 61 px each side, so 122 px between neighbours.
                int padding = (screenWidth - edge * 2 - totalWidth) / (titleViews.size() - 1) / 2;
                for (int index = 0; index < titleViews.size(); index++) {
                    TextView view = titleViews.get(index);
                    if (index == 0) {
                        view.setPadding(edge, 0, padding, 0);
                    } else if (index == titleViews.size() - 1) {
                        view.setPadding(padding, 0, edge, 0);
                    } else {
                        view.setPadding(padding, 0, padding, 0);
                    }
                }
            } else {
                // Any other count gives equal widths, e.g. 1080 / 3 = 360 px; at least one page is
                // required, since the split divides by the count.
                int itemWidth = screenWidth / titleViews.size();
                for (; i < titleViews.size(); i++) {
                    titleViews.get(i).setWidth(itemWidth);
                }
            }
        }

        private SimplePagerTitleView createTitleView(Context context, CharSequence title) {
            BoldPagerTitleView view = new BoldPagerTitleView(context);
            view.setText(title);
            view.setTextSize(16.0F);
            view.setNormalColor(Color.parseColor("#666666"));
            view.setSelectedColor(Color.parseColor("#333333"));
            return view;
        }

        @Override
        public int getCount() {
            return viewPager.getAdapter().getCount();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            SimplePagerTitleView view = titleViews.get(index);
            // Tapping a title only switches the page; the page-change listener updates the
            // indicator and buttons.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    viewPager.setCurrentItem(index);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return view;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            // Same line geometry as the scaling style, drawn by the topic indicator class.
            TopicLinePagerIndicator indicator = new TopicLinePagerIndicator(context);
            indicator.setColors(Color.parseColor("#0099ff"));
            indicator.setMode(2);
            indicator.setRoundRadius(DensityUtils.dp2px(context, 2.0F));
            indicator.setLineHeight(DensityUtils.dp2px(context, 2.0F));
            indicator.setLineWidth(DensityUtils.dp2px(context, 16.0F));
            return indicator;
        }
    }

    /**
     * Parcelable holder for the tab resource response. writeToParcel and the Parcel constructor
     * must read and write the list and the count in the same order.
     */
    public static class TabResource implements Parcelable {
        public List<Resource> list;
        public int rootFilesCount;

        public List<Resource> getList() {
            return list;
        }

        public int getRootFilesCount() {
            return rootFilesCount;
        }

        public void setList(List<Resource> list) {
            this.list = list;
        }

        public void setRootFilesCount(int rootFilesCount) {
            this.rootFilesCount = rootFilesCount;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(this.list);
            dest.writeInt(this.rootFilesCount);
        }

        public TabResource(Parcel in) {
            this.list = in.createTypedArrayList(Resource.CREATOR);
            this.rootFilesCount = in.readInt();
        }

        public static final Parcelable.Creator<TabResource> CREATOR = new Parcelable.Creator<TabResource>() {
            @Override
            public TabResource createFromParcel(Parcel source) {
                return new TabResource(source);
            }

            @Override
            public TabResource[] newArray(int size) {
                return new TabResource[size];
            }
        };
    }
}
