/*
 * Shows a group's settings as switch rows and entry rows, and sends each change to the server. The
 * Group parcel from the launching intent and its GroupAuth flags decide which rows appear and how
 * their switches are set, and refreshAllSettings rebinds the rows from those two objects. Flipping
 * a switch builds an ApiUrls request from the stored value and runs it on the support
 * LoaderManager under a per-setting id. When the server answers with result 1, the group is
 * fetched again and the rows are rebound; on any failure the rows are rebound from the unchanged
 * group, so the switch snaps back. Quit, dismiss, rename, chat creation, notices and sub-screens
 * report back through loader callbacks and onActivityResult, and leaving with back returns the
 * group and a reload flag to the caller.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.topic.TopicCheckListActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.fanzhou.loader.DataParser;
import com.fanzhou.loader.DepDataLoader;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.AppConfig;
import common.async.AsyncCallback;
import app.common.util.DensityUtils;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;
import common.task.BackgroundTask;
import common.task.TaskExecutor;
import app.core.base.nav.ActivityNavigator;
import app.core.base.ui.BaseActivity;
import app.config.ApiUrls;
import app.core.mobile.chat.ChatConstants;
import lib.app.mobile.circle.manager.TopicEventHub;
import app.main.core.group.event.ChatRoomEvent;
import app.main.core.group.event.CircleCloudEvent;
import app.main.core.group.event.CompanyVisibleEvent;
import app.main.core.group.event.GroupChatChangedEvent;
import app.main.core.group.event.GroupInfoChangedEvent;
import app.main.core.group.event.GroupMembersSyncedEvent;
import app.core.group.event.TopicCheckEvent;
import lib.app.mobile.circle.event.TopicRefreshEvent;
import contact.sync.JsonRequestHelper;
import app.main.core.group.ui.DeleteReasonSettingFragment;
import app.main.core.group.ui.GroupQrCodeDialog;
import app.main.core.group.ui.GroupSpeakersActivityRouteTarget;
import app.main.core.group.ui.GroupTagManageFragment;
import app.main.core.group.ui.RemindSettingFragment;
import app.media.upload.ChatManager;
import app.main.core.im.helper.GroupSyncTask;
import app.main.widget.wheel.WheelOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Registered with the default EventBus from onCreate until onDestroy, so a TopicRefreshEvent
 * posted anywhere while the screen exists starts a fresh group load through onRefreshData.
 */
@NBSInstrumented
public class GroupProfileEditorActivity extends BaseActivity {

    /**
     * Request code for the rename screen. onActivityResult matches it, merges the returned name
     * into GroupManager's cached copy and into this screen's group, then rebinds.
     */
    public static final int REQ_EDIT_NAME = 0xefe0;

    /**
     * Loader id of the group-info fetch. reloadGroupInfo destroys and restarts the loader under
     * this id so that every call fetches anew instead of replaying an earlier result.
     */
    public static final int LOAD_GROUP_INFO = 0xffa0;
    /**
     * Loader id under which both requestCheckVisibility and requestPublicState run their loaders.
     * Because each destroys this id before starting, launching one while the other is pending
     * drops the pending one's reply.
     */
    public static final int REQUEST_SET_CHECK = 0xffa1;
    /**
     * Loader id of the quit request; QuitGroupLoaderCallbacks only builds a loader for this id and
     * destroys it again when the reply arrives.
     */
    public static final int REQUEST_QUIT_GROUP = 0xffa2;
    /**
     * Loader id of the dismiss request, handled by DismissGroupLoaderCallbacks in the same create,
     * finish and destroy cycle as the quit request.
     */
    public static final int REQUEST_DISMISS_GROUP = 0xffa3;
    /**
     * requestPublicState passes this only as the id stored in its SettingLoaderCallbacks; the
     * loader itself is started under REQUEST_SET_CHECK, and onCreateLoader receives that id.
     */
    public static final int REQUEST_SET_PUBLIC_RESULT = 0xffa4;
    /**
     * Loader id used by the member-visibility, lock-add, QR-visibility and only-manager-reply
     * requests. Only one loader can live under an id, so at most one of these requests is pending
     * at a time, and starting another destroys the earlier one.
     */
    public static final int REQUEST_SET_MEMBER_VISIBLE = 0xffa5;

    /**
     * Handed as the callbacks' own id by the lock-add, QR-visibility and only-manager-reply
     * requests, whose loaders run under REQUEST_SET_MEMBER_VISIBLE. onCreateLoader also lists it.
     */
    public static final int REQUEST_SET_ONLY_MANAGER_REPLY = 0xffa6;
    public static final int REQUEST_SET_SHOW_PIC = 0xffb8;
    public static final int REQUEST_SET_SHOW_ACTIVITY = 0xffb9;
    public static final int REQUEST_SET_CHAT_ROOM = 0xffba;
    public static final int REQUEST_SET_AUTO_CLEAR = 0xffbb;
    /**
     * Loader id of the member sync from the auto-clear dialog. Both completeListener and
     * SyncGroupLoaderCallbacks act only when they see this id.
     */
    public static final int REQUEST_SYNC_GROUP = 0xffbc;
    /**
     * Request code of the chat creation screen. Its reply is read in onActivityResult for a
     * groupChatId, which decides the GroupChatChangedEvent that gets posted.
     */
    public static final int REQUEST_CREATE_CHAT = 0xefe8;
    public static final int REQUEST_SET_TOPIC_CHECK = 0xefe9;
    public static final int REQUEST_SET_MEMBER_RANK = 0xefeb;

    /**
     * The transfer screen is opened for result from the transfer row's click handler in bindViews,
     * and a RESULT_OK reply closes this screen with RESULT_OK as well.
     */
    public static final int REQUEST_ADMIN_SELECT = 35200; //权利转让
    /**
     * The speak-settings screen may return a groupInfo parcel, which onActivityResult uses to
     * replace this screen's group.
     */
    public static final int REQUEST_SPEAKERS_SET = 0xFE35;//发言设置
    public static final int REQUEST_SET_SHOW_MANAGER = 0xFFA13; //设置是否显示管理员身份
    public static final int REQUEST_SET_COMPANY_BUTTON = 0xFFA10; //设置单位按钮是否显示
    public static final int REQUEST_SET_CLOUD = 0xFFA11; //设置是否显示云盘
    public static final int REQUEST_SET_CIRCLE_CHAT = 0xFFA12; //设置是否显示小组群聊
    /**
     * The only loader id ResultLoaderCallbacks builds a loader for; requestShowQrcode starts it.
     */
    public static final int REQUEST_SET_QRCODE = 0xffa7; //设置二维码
    /**
     * When a ResultLoaderCallbacks carries this id, a successful reply is also read for data.logo,
     * and the logo is stored on the group and merged into the cached copy.
     */
    public static final int REQUEST_LOAD_LOGO = 0xffb0; //加载logo
    public static final int REQUEST_SET_ONLY_MGR_SCORE = 0xffa8; //设置仅管理员可领取积分
    public static final int REQUEST_SET_SIGN_BAN_TIME= 0xffa9; //设置浏览模式

    /**
     * Request code of the notice editor; a RESULT_OK reply makes this screen finish with
     * dataChanged set and the group attached.
     */
    public static final int REQUEST_CREATE_NOTICE = 0xEFEA;
    private View validateLayout, publicLayout, qrCodeVisibleLayout,
            nameLayout, headImgLayout, fgLineView, fgLine2View,
            checkTopicLayout, topicCheckLayout, checkTopicStatisticsLayout;
    private TextView nameText, topicCheckCountText, contentSettingText, basicSetupText, permissionSettingText;
    private Button quitButton, btnLeft;
    private SwitchButton validateSwitch, publicSwitch, qrCodeVisibleSwitch, adminBanSwitch, headImgSwitch, groupDynamicSwitch,
            chatRoomSwitch, deleteNotCompanySwitch, checkTopicStatisticsSwitch, checkTopicSwitch, adminBanPfSwitch, deleteCauseSwitch,
            administratorsSwitch, qrCodeSwitch, browseModeSwitch, headImgTagSwitch, switchHeadUnitVisible, switchCloudStorage, switchGroupChat, adminBanCommentsSwitch;
    private Group group;
    private RelativeLayout adminBanLayout, chatLayout, deleteNotCompanyLayout, adminBanPfLayout, qrCodeSwitchLayout, moduleSetupLayout,
            deleteCauseLayout, administratorsLayout,
            speakersSetLayout, groupDynamicLayout, chatRoomLayout, browseModeLayout, browseModeTimeLayout, groupChatNotifyLayout, headImgTagLayout, tagManageLayout,
            layoutHeadUnitVisible, layoutCloudStorage, layoutGroupChatSwitch, layoutGroupChatHint, remindSetLayout, transferLayout, adminBanCommentsLayout, needDelReasonLayout;
    private TextView qrCodeSwitchText, browseModeTimeText;

    /**
     * Right padding in dp that setRowPadding applies to a section header whenever it is collapsed
     * or expanded.
     */
    private float setupPaddingDp = 18.5f;
    /**
     * Support LoaderManager taken in onCreate. Each request method and callback uses it to destroy
     * and start loaders, so it must be set before any handler can fire.
     */
    private LoaderManager loaderManager;
    /**
     * loadingView is shown by each request method and hidden by the matching callback. reloadView
     * appears only after a failed group fetch and retries the fetch when tapped.
     */
    private View  reloadView, loadingView;

    /**
     * Expanded state of the three collapsible sections. All three start true in bindSectionToggles
     * and change only when a header is tapped; rebinding the rows leaves them alone.
     */
    private boolean basicSetupExpanded, contentSettingExpanded, permissionSettingExpanded;

    private View basicSetupLayoutView;
    private View contentSettingLayoutView;
    private View permissionSettingLayoutView;

    /**
     * Permission flags of the current group. After onCreate and after each successful reload this
     * is never null, because a default GroupAuth is created and attached to the group when none
     * arrives.
     */
    private GroupAuth groupAuth;
    /**
     * Set true when a setting change succeeds and false when the following group fetch succeeds,
     * so it stays true only if that fetch fails or has not finished. onBackPressed hands it back
     * to the caller.
     */
    private boolean reloadStatus;
    private TextView titleText;
    private NBSTraceUnit _nbs_trace;
    /**
     * Format of the browse-mode start label, used for both the stored start time and times picked
     * or stamped on this screen; all uses run on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Holds the last picker built by showTimePicker; each call builds and shows a new one.
     */
    private TimePickerView timePicker = null;

    /**
     * Set by a successful group fetch so that the next rebind posts one GroupInfoChangedEvent with
     * the fresh group. bindSpeakerAndReasonSettings posts the event and clears the flag.
     */
    private boolean needPostGroupEvent = false;

    private JsonRequestHelper pageHelper;
    /**
     * Attached only to the loader built by SyncGroupLoaderCallbacks. From the background
     * completion callback, it passes the sync request's Result to DataParser.parseResultStatus;
     * for any other id it does nothing.
     */
    DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int aid, Result result) {
            if (aid == REQUEST_SYNC_GROUP) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    private void emptyHook() {

    }

    /**
     * Shows the public-square switch when getShowGroupSquareSet() is nonzero and hides the row
     * when it is 0. The other switch binders below follow the same steps with their own flags and
     * request methods.
     */
    private void bindPublicSetting() {
        // setChecked fires OnCheckedChangeListener whenever the state really changes, so the
        // listener is removed first. Otherwise, showing the stored value would send a request, and
        // a rebind after a failure would send the change it is trying to undo.
        publicSwitch.setOnCheckedChangeListener(null);
        // isShow 1 shows the switch on; any other value, such as 0 or 2, shows it off.
        if (groupAuth.getShowGroupSquareSet() == 0) {
            publicLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsShow() == 1) {
                publicSwitch.setChecked(true);
            } else {
                publicSwitch.setChecked(false);
            }
            // Returns true, consuming the editor action, when CommonUtils.isFastClick() reports a
            // rapid repeat, and false otherwise. Every switch on this screen gets the same guard.
            publicSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            // The handler ignores isChecked. requestPublicState computes the value to send by
            // flipping the stored isShow, so the switch and the request agree only while the
            // switch mirrors the stored value, which the listener removal above keeps true.
            publicSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestPublicState();
                }
            });
            publicLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors the join-check flag: isCheck 0 shows off and any nonzero value shows on. A user flip
     * calls requestCheckVisibility, which sends the flipped stored value. The row is hidden when
     * getModifyExpose() is 0.
     */
    private void bindValidateSetting() {
        validateSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyExpose() == 0) {
            validateLayout.setVisibility(View.GONE);
        } else {
            if (group.getIsCheck() == 0) {
                validateSwitch.setChecked(false);
            } else {
                validateSwitch.setChecked(true);
            }
            validateSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            validateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestCheckVisibility();
                }
            });
            validateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both the switch's change listener and the row's click listener are cleared before rebinding,
     * so a row hidden by a 0 getShowBarcode() has no handlers left. When the stored QR flag is on,
     * the invite code is shown under the switch.
     */
    private void bindQrCodeSetting() {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitchLayout.setOnClickListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            qrCodeSwitchLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                qrCodeSwitch.setChecked(false);
                qrCodeSwitchText.setVisibility(View.GONE);
            } else {
                qrCodeSwitchText.setText(group.getInviteCode());
                qrCodeSwitchText.setVisibility(View.VISIBLE);
                qrCodeSwitch.setChecked(true);
            }
            qrCodeSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            // The switch goes through toggleQrCodeWithConfirm, which confirms before turning off,
            // while a tap elsewhere on the row opens the QR dialog.
            qrCodeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    toggleQrCodeWithConfirm();
                }
            });
            qrCodeSwitchLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQrCodeDialog();
                }
            });
            qrCodeSwitchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows memberVisible on its switch, 0 as off and any other value as on, and sends the flipped
     * value through requestMemberVisible when the user changes it.
     */
    private void bindVisibleStateSetting() {
        qrCodeVisibleSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyVisibleState() == 0) {
            qrCodeVisibleLayout.setVisibility(View.GONE);
        } else {
            if (group.getMemberVisible() == 0) {
                qrCodeVisibleSwitch.setChecked(false);
            } else {
                qrCodeVisibleSwitch.setChecked(true);
            }
            qrCodeVisibleSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            qrCodeVisibleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestMemberVisible();
                }
            });
            qrCodeVisibleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows lockAdd on the admin-ban switch when getShowLockAddSet() is nonzero; a user flip calls
     * requestLockAdd, which sends the opposite of the stored lockAdd.
     */
    private void bindAdminBanSetting() {
        adminBanSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowLockAddSet() == 0) {
            adminBanLayout.setVisibility(View.GONE);
        } else {
            if (group.getLockAdd() == 0) {
                adminBanSwitch.setChecked(false);
            } else {
                adminBanSwitch.setChecked(true);
            }
            adminBanSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            adminBanSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestLockAdd();
                }
            });
            adminBanLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The browse-mode switch has a time row beneath it that is visible only while sign_ban is
     * nonzero. Both rows are hidden when getShowSignbanSet() is 0.
     */
    private void bindSignBanSetting() {
        browseModeLayout.setOnClickListener(null);
        browseModeSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowSignbanSet() == 0) {
            browseModeLayout.setVisibility(View.GONE);
            browseModeTimeLayout.setVisibility(View.GONE);
        } else {
            if (group.getSign_ban() == 0) {
                browseModeSwitch.setChecked(false);
                browseModeTimeLayout.setVisibility(View.GONE);
            } else {
                browseModeSwitch.setChecked(true);
                browseModeTimeLayout.setVisibility(View.VISIBLE);
            }
            browseModeSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            browseModeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user flip stamps the current moment on the label and in the request, so
                    // turning browse mode on starts it now. The time row can then move the start
                    // through showTimePicker.
                    long time = System.currentTimeMillis();
                    browseModeTimeText.setText(dateFormat.format(time));
                    if (isChecked) {
                        browseModeTimeLayout.setVisibility(View.VISIBLE);
                    } else {
                        browseModeTimeLayout.setVisibility(View.GONE);
                    }
                    // The status sent is the flip of the stored sign_ban, not isChecked: stored 1
                    // sends 0, and stored 0 or any other value sends 1.
                    int signBan= group.getSign_ban()==1?0:1;
                    requestBrowseMode(time,signBan);
                }
            });

            // Runs on every rebind, so after a failed request the label returns to the stored
            // start time instead of the moment the handler stamped.
            browseModeTimeText.setText(dateFormat.format(group.getSign_ban_startTime()));
            browseModeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap on the notify row opens the notice editor for this group through openCreateNotice; the
     * listener is set whatever the permission flag says.
     */
    private void bindModuleEntry() {
        if (groupAuth != null && groupAuth.getShowActivityManage() == 1) {
            groupChatNotifyLayout.setVisibility(View.GONE);
        } else {
            groupChatNotifyLayout.setVisibility(View.GONE);
        }
        groupChatNotifyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateNotice();
            }
        });
    }

    /**
     * Puts this group as the sole entry of a SelPersonInfo and opens the notice editor with
     * canChangeReceiver false and a tag made of circleId plus the group id, so id 42 gives
     * circleId42. A RESULT_OK reply closes this screen.
     */
    private void openCreateNotice() {
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        ArrayList<Group> list = new ArrayList<Group>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent intent = new Intent(this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(ChatConstants.EXTRA_FROM, ChatConstants.FROM_GROUP);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_CREATE_NOTICE);
    }

    /**
     * Only the switch's shown state comes from autoClearStatus; no change listener is attached
     * here. Tapping the row opens a confirmation dialog whose positive button starts the member
     * sync in requestSyncGroup.
     */
    private void bindAutoClearSetting() {
        deleteNotCompanySwitch.setOnCheckedChangeListener(null);
        deleteNotCompanyLayout.setOnClickListener(null);
        if (groupAuth.getShowAutoClearStatus() == 0) {
            deleteNotCompanyLayout.setVisibility(View.GONE);
        } else {
            if (group.getAutoClearStatus() == 0) {
                deleteNotCompanySwitch.setChecked(false);
            } else {
                deleteNotCompanySwitch.setChecked(true);
            }
            deleteNotCompanyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteNotCompanyDialog();
                }
            });
            deleteNotCompanyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows member ranking on the statistics switch, but inverted: the switch is checked when
     * memberShowRank is 0. Stored 0 shows on, and a flip makes requestMemberRank send 1; stored 1
     * shows off and a flip sends 0.
     */
    private void bindMemberRankSetting() {
        checkTopicStatisticsSwitch.setOnCheckedChangeListener(null);
        checkTopicStatisticsLayout.setOnClickListener(null);
        if (groupAuth.getMemberShowRankSet() == 0) {
            checkTopicStatisticsLayout.setVisibility(View.GONE);
        } else {
            checkTopicStatisticsSwitch.setChecked(group.getMemberShowRank() == 0);
            checkTopicStatisticsSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            checkTopicStatisticsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestMemberRank();
                }
            });
            checkTopicStatisticsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles a null groupAuth by hiding the row, and shows the delete-reason entry only when its
     * flag is exactly 1, so 0, 2 or any other value hides it.
     */
    private void bindDelReasonEntry() {
        if (groupAuth == null || groupAuth.getShowNeedDelReasonSet() != 1) {
            needDelReasonLayout.setVisibility(View.GONE);
            return;
        }
        needDelReasonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows topic review as on only when topicNeedCheck is exactly 1, and hides both the review
     * row and the reminder row when getShowTopicNeedCheck() is 0.
     */
    private void bindTopicCheckSetting() {
        checkTopicSwitch.setOnCheckedChangeListener(null);
        checkTopicLayout.setOnClickListener(null);
        if (groupAuth.getShowTopicNeedCheck() == 0) {
            checkTopicLayout.setVisibility(View.GONE);
            remindSetLayout.setVisibility(View.GONE);
        } else {
            checkTopicSwitch.setChecked(group.getTopicNeedCheck() == 1);
            checkTopicSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            checkTopicSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestTopicCheck();
                }
            });
            checkTopicLayout.setVisibility(View.VISIBLE);
            // The reminder settings row can be reached only while topic review is stored as on,
            // and it follows the stored value, not the switch, until the next rebind.
            if (group.getTopicNeedCheck() == 1) {
                remindSetLayout.setVisibility(View.VISIBLE);
            } else {
                remindSetLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows onlyMgrScore on its switch and sends the flipped stored value through
     * requestOnlyMgrScore; both the row's click listener and the switch listener are cleared
     * before rebinding.
     */
    private void bindOnlyMgrScoreSetting() {
        adminBanPfLayout.setOnClickListener(null);
        adminBanPfSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getOnlyMgrScoreSet() == 0) {
            adminBanPfLayout.setVisibility(View.GONE);
        } else {
            if (group.getOnlyMgrScore() == 0) {
                adminBanPfSwitch.setChecked(false);
            } else {
                adminBanPfSwitch.setChecked(true);
            }
            adminBanPfSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            adminBanPfSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestOnlyMgrScore();
                }
            });
            adminBanPfLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the chat-room flag on its switch when the permission allows it. A successful change
     * posts a ChatRoomEvent from SettingLoaderCallbacks as well as reloading the group.
     */
    private void bindChatRoomSetting() {
        chatRoomSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowChatRoomSet() == 0) {
            chatRoomLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowChatRoom() == 0) {
                chatRoomSwitch.setChecked(false);
            } else {
                chatRoomSwitch.setChecked(true);
            }
            chatRoomSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            chatRoomSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestShowChatRoom();
                }
            });
            chatRoomLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click handler is attached only when both getGroupChat() is 1 and
     * AppConfig.groupChatEnabled is on. A tap goes straight to member selection when the group
     * already has a chat id, and asks first through showCreateGroupSettingDialog when it has none.
     */
    private void bindGroupChatEntry() {
        if (groupAuth.getGroupChat() == 1 && AppConfig.groupChatEnabled) {
            chatLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGroupChatAvailable()) {
                        openCreateChatMember();
                    } else {
                        showCreateGroupSettingDialog();
                    }
                }
            });
            chatLayout.setVisibility(View.GONE);
        } else {
            chatLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Shows showActivity on the dynamic switch, 1 as on and any other value as off. A successful
     * change also refreshes this group or the group list in GroupManager.
     */
    private void bindActivitySetting() {
        groupDynamicSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowActivitySet() == 0) {
            groupDynamicLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowActivity() == 1) {
                groupDynamicSwitch.setChecked(true);
            } else {
                groupDynamicSwitch.setChecked(false);
            }
            groupDynamicSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            groupDynamicSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestShowActivity();
                }
            });
        }
    }

    /**
     * Shows showPic on the head-image switch and hides the row when getModifyPic() is 0. A
     * successful change also informs TopicEventHub of the new value.
     */
    private void bindHeadImgSetting() {
        headImgSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getModifyShowPic() == 0) {
            headImgLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowPic() == 0) {
                headImgSwitch.setChecked(false);
            } else {
                headImgSwitch.setChecked(true);
            }
            headImgSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            headImgSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestShowPic();
                }
            });
            headImgLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Handles a null groupAuth by hiding the row, and shows the transfer entry only when its flag
     * is exactly 1. The row's click handler is set once in bindViews.
     */
    private void bindTransferEntry() {
        if (groupAuth == null || groupAuth.getShowTransferSet() != 1) {
            transferLayout.setVisibility(View.GONE);
            return;
        }
        transferLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the only-manager-reply switch whatever the permissions say; whether its row is visible
     * is decided separately by bindManagerReplyEntry, which runs later in refreshAllSettings.
     */
    private void bindOnlyManagerReplySwitch() {
        adminBanCommentsSwitch.setOnCheckedChangeListener(null);
        if (group.getOnlyManagerReply() == 0) {
            adminBanCommentsSwitch.setChecked(false);
        } else {
            adminBanCommentsSwitch.setChecked(true);
        }
        adminBanCommentsSwitch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (com.android.common.utils.CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        adminBanCommentsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestOnlyManagerReply();
            }
        });
    }

    /**
     * Shows the only-manager-reply row only when its flag is exactly 1 and handles a null
     * groupAuth by hiding it.
     */
    private void bindManagerReplyEntry() {
        if (groupAuth == null || groupAuth.getShowOnlyManagerReplySet() != 1) {
            adminBanCommentsLayout.setVisibility(View.GONE);
            return;
        }
        adminBanCommentsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the manager-identity row only when getShowManagerIdentitySet() is exactly 1, hiding it
     * for a null groupAuth or any other value.
     */
    private void bindManagerIdentityEntry() {
        if (groupAuth == null || groupAuth.getShowManagerIdentitySet() != 1) {
            administratorsLayout.setVisibility(View.GONE);
            return;
        }
        administratorsLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Reads showManager from the group's own GroupAuth rather than the field; a flip calls
     * requestShowManager, which reads the same object.
     */
    private void bindManagerSwitch() {
        administratorsSwitch.setOnCheckedChangeListener(null);
        if (group.getGroupAuth().getShowManager() == 0) {
            administratorsSwitch.setChecked(false);
        } else {
            administratorsSwitch.setChecked(true);
        }
        // In refreshAllSettings this runs after bindSpeakerAndReasonSettings, which has already
        // posted the event and cleared the flag, so a reload posts GroupInfoChangedEvent once.
        if (needPostGroupEvent) {
            EventBus.getDefault().post(new GroupInfoChangedEvent(group));
        }

        administratorsSwitch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (com.android.common.utils.CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        administratorsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestShowManager();
            }
        });

    }

    /**
     * Shows the company-button flag on its switch when getIsShowCompanyButton() is nonzero. A
     * successful change also posts a CompanyVisibleEvent carrying the new value.
     */
    private void bindCompanyButton() {
        switchHeadUnitVisible.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCompanyButton() == 0) {
            layoutHeadUnitVisible.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCompanyValue() == 0) {
                switchHeadUnitVisible.setChecked(false);
            } else {
                switchHeadUnitVisible.setChecked(true);
            }
            switchHeadUnitVisible.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            switchHeadUnitVisible.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestCompanyVisibility();
                }
            });
            layoutHeadUnitVisible.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the cloud-storage flag on its switch. Even with the permission, the row stays hidden
     * for a group whose extendType is 1.
     */
    private void bindCircleCloudButton() {
        switchCloudStorage.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCircleCloudButton() == 0) {
            layoutCloudStorage.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCircleCloud() == 0) {
                switchCloudStorage.setChecked(false);
            } else {
                switchCloudStorage.setChecked(true);
            }
            switchCloudStorage.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            switchCloudStorage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestCircleCloud();
                }
            });

            if ((group != null && group.getExtendType() == 1)) {
                layoutCloudStorage.setVisibility(View.GONE);
            } else {
                layoutCloudStorage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the group-chat flag. The hint row under the switch is visible only while the stored
     * flag is on, and both rows are hidden when the permission is 0.
     */
    private void bindCircleChatButton() {
        switchGroupChat.setOnCheckedChangeListener(null);
        if (groupAuth.getIsShowCircleChatButton() == 0) {
            layoutGroupChatSwitch.setVisibility(View.GONE);
            layoutGroupChatHint.setVisibility(View.GONE);
        } else {
            if (group.getIsShowCircleChat() == 0) {
                switchGroupChat.setChecked(false);
                layoutGroupChatHint.setVisibility(View.GONE);
            } else {
                switchGroupChat.setChecked(true);
                layoutGroupChatHint.setVisibility(View.VISIBLE);
            }
            switchGroupChat.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            switchGroupChat.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestCircleChat();
                }
            });
            layoutGroupChatSwitch.setVisibility(View.VISIBLE);
            // Tapping the hint row runs syncGroupToCompany for this group; the listener is
            // attached only when the permission allows the switch.
            layoutGroupChatHint.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncGroupToCompany();
                }
            });
        }
    }

    /**
     * Shows the QR flag on the tag row's switch, gated by the same getShowBarcode permission as
     * bindQrCodeSetting, and calls requestQrcodeVisible on a user flip.
     */
    private void bindQrCodeRoomSwitch() {
        headImgTagSwitch.setOnCheckedChangeListener(null);
        if (groupAuth.getShowBarcode() == 0) {
            headImgTagLayout.setVisibility(View.GONE);
        } else {
            if (group.getShowQrcode() == 0) {
                headImgTagSwitch.setChecked(false);
            } else {
                headImgTagSwitch.setChecked(true);
            }
            headImgTagSwitch.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (com.android.common.utils.CommonUtils.isFastClick()) {
                        return true;
                    }
                    return false;
                }
            });
            headImgTagSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    requestQrcodeVisible();
                }
            });
            headImgTagLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With rename permission the name gets a right arrow 6dp from the text and the row opens
     * GroupNameEditActivity. Without it, the arrow is removed and the padding is set to 0.
     */
    private void bindNameSetting() {
        nameText.setText(group.getName());
        if (groupAuth.getModifyName() == 1) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.ic_right_arrow);
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            nameText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 6));
            nameLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupNameEditor();
                }
            });
        } else {
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            nameText.setCompoundDrawablePadding(DensityUtils.dp2px(this, 0));
            nameText.setOnClickListener(null);
        }
        nameLayout.setVisibility(View.GONE);
    }

    /**
     * Wraps the group in an args bundle for the rename screen; its reply comes back in
     * onActivityResult under REQ_EDIT_NAME.
     */
    private void openGroupNameEditor() {
        Bundle args = new Bundle();
        args.putParcelable("group", group);
        Intent intent = new Intent(this, GroupNameEditActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQ_EDIT_NAME);
    }

    /**
     * Builds two calendars, one from the given date, which callers take from the stored
     * browse-mode start, and one from the current moment. It hands both to the picker builder,
     * keeps the picker in timePicker and shows it; the chosen date returns in the callback below.
     */
    private void showTimePicker(Date date) {

        Calendar sCalendar = Calendar.getInstance();
        sCalendar.setTime(date);
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTime(new Date());
        timePicker = new TimePickerView.a(this, new TimePickerView.b_2() {
            @Override
            public void a(Date date, View v) {
                // A chosen moment earlier than now is refused with a toast and nothing is sent.
                // For example, a time that has already passed by the moment of confirming shows
                // the start-time message and leaves the label alone.
                if(date.getTime()<System.currentTimeMillis()){
                    ToastUtils.show(GroupProfileEditorActivity.this,getString(R.string.pcenter_groupsetting_browseModestartTime));
                }else{
                    applyBrowseDate(date, browseModeTimeText);
                }
            }
        }).a(true).
                a(startTimeCalendar, null).
                a(sCalendar).
                b(false).
                c(false).
                a(Gravity.CENTER).
                c(getResources().getString(R.string.pcenter_groupsetting_browseMode_time)).
                k(getResources().getColor(R.color.color_333333)).
                a(TimePickerView.Type.YEAR_MONTH_DAY_HOUR_MIN).
                c(getResources().getColor(R.color.elnoren_blue)).g(getResources().getColor(R.color.elnoren_blue)).a(new WheelOptions.OnItemSelectedListener() {
            @Override
            public void onFirstItemSelected(int itemPostion) {

            }

            @Override
            public void onSecondItemSelected(int itemPostion) {

            }

            @Override
            public void onThirdItemSelected(int itemPostion) {

            }

        }).a();
        timePicker.l();
    }

    /**
     * Sends the stored sign_ban unchanged together with the new start time, so only the start
     * moment moves. The label changes before the server answers, and the next rebind puts it back
     * to the stored start if the request fails.
     */
    private void applyBrowseDate(Date date, TextView textView) {
        textView.setText(dateFormat.format(date));
        requestBrowseMode(date.getTime(), group.getSign_ban());
    }

    /**
     * Changes the button only when status_join is 1: a dismiss permission of 1 makes it the
     * dismiss button, otherwise it becomes the quit button. For any other status the button keeps
     * the text and listener it already had. The auth is read from group through a local that
     * shadows the field.
     */
    private void bindDismissOrQuitButton() {
        GroupAuth groupAuth = group.getGroupAuth();
        int statusJoin = group.getStatus_join();
        if (statusJoin == 1) {
            if (groupAuth.getDismiss() == 1) { // 显示解散按钮
                quitButton.setText(getString(R.string.something_xuexitong_disgroups));
                quitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestDismissGroup();
                    }
                });
            } else {
                quitButton.setText(getString(R.string.something_xuexitong_quitgroups));// 显示退群按钮
                quitButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quitGroupRequest();
                    }
                });
            }
        }
    }

    /**
     * Returns without a dialog when the group has no QR image. Otherwise a new dialog is built on
     * each tap and given the current group.
     */
    private void showQrCodeDialog() {
        if (StringUtils.isEmpty(group.getQrcode_img())) {
            return;
        }
        GroupQrCodeDialog qrCodeDialog = new GroupQrCodeDialog(this);
        qrCodeDialog.setGroup(group);
        if (!qrCodeDialog.isShowing()) {
            qrCodeDialog.show();
        }
    }

    /**
     * Turning the QR code on, when stored as 0, sends at once. Turning it off first asks in a
     * dialog that cannot be cancelled, so one of its buttons must be chosen. Cancel rebinds the
     * rows, which puts the switch back on because the stored value has not changed.
     */
    private void toggleQrCodeWithConfirm() {
        if (group.getShowQrcode() == 0) {
            requestShowQrcode();
        } else {
            CustomerDialog dialog = new CustomerDialog(this);
            dialog.setMessage(getString(R.string.topiclist_turnoffcode)
                    + "\n" + getString(R.string.topiclist_code_enable) + "\n" + getString(R.string.topiclist_code_noRepler));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.comment_closed), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    requestShowQrcode();
                }
            });
            dialog.setNegativeButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    refreshAllSettings();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes the pending-review count as a plain number string, for example 3 becomes "3", and
     * makes the row open the review list when the flag is 1.
     */
    private void bindTopicCheckCount() {
        if (groupAuth.getShowTopicCheck() == 1) {
            topicCheckLayout.setVisibility(View.GONE);
            topicCheckCountText.setText(group.getTopicNeedCheckCount() + "");
            topicCheckLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTopicCheckList();
                }
            });
        } else {
            topicCheckLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the review list with the current group as its only extra.
     */
    private void openTopicCheckList() {
        Bundle extras = new Bundle();
        extras.putParcelable("group", group);
        TopicCheckListActivity.start(this, extras);
    }

    /**
     * Handles the replies of most single-setting requests. The id given to the constructor is the
     * one destroyed when the reply arrives, while the success branch picks its follow-up by
     * loader.getId(), the id passed to initLoader.
     */
    private class SettingLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private int loaderId;

        public SettingLoaderCallbacks(int loaderId) {
            this.loaderId = loaderId;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            // Builds a DataLoader from the args bundle, which carries apiUrl, only for ids in this
            // list; any other id gets null. The id tested is the one passed to initLoader, not the
            // loaderId field.
            if (loaderId == REQUEST_SET_CHECK || loaderId == REQUEST_SET_PUBLIC_RESULT
                    || loaderId == REQUEST_SET_MEMBER_VISIBLE || loaderId == REQUEST_SET_ONLY_MANAGER_REPLY
                    || loaderId == REQUEST_SET_SHOW_PIC || loaderId == REQUEST_SET_SHOW_ACTIVITY
                    || loaderId == REQUEST_SET_CHAT_ROOM || loaderId == REQUEST_SET_AUTO_CLEAR
                    || loaderId == REQUEST_SET_TOPIC_CHECK || loaderId == REQUEST_SET_ONLY_MGR_SCORE || loaderId == REQUEST_SET_SIGN_BAN_TIME
                    || loaderId == REQUEST_SET_COMPANY_BUTTON || loaderId == REQUEST_SET_CLOUD
                    || loaderId == REQUEST_SET_CIRCLE_CHAT || loaderId == REQUEST_SET_SHOW_MANAGER || loaderId == REQUEST_SET_MEMBER_RANK) {
                return new DataLoader(GroupProfileEditorActivity.this, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroying the loader once its reply is handled makes the next request for that
            // setting create a new loader instead of receiving this result again.
            loaderManager.destroyLoader(loaderId);

            // An empty raw body means the load failed before any JSON arrived, and the else branch
            // shows the Result's own message.
            if (!StringUtils.isEmpty(data.getRawData())) {
                try {
                    JSONObject json = new JSONObject(data.getRawData());
                    // result 1 is success. The server's msg is toasted and a group fetch starts,
                    // which later rebinds all rows from fresh data.
                    if (json.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = json.optString("msg");
                        ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                        // reloadGroupInfo keeps loadingView visible, and its callback hides it
                        // when the fetch ends, so the spinner spans both requests.
                        reloadGroupInfo();
                        // The events below are posted while group still holds the value from
                        // before the change, because the fetch started above finishes later. Each
                        // therefore sends the flipped old value: a stored showChatRoom of 0 posts
                        // ChatRoomEvent(1).
                        int id = loader.getId();
                        if (id == REQUEST_SET_SHOW_PIC) {
                            TopicEventHub.getInstance().setShowPic(group.getId(), group.getShowPic() == 0 ? 1 : 0);
                        } else if (id == REQUEST_SET_CHAT_ROOM) {
                            EventBus.getDefault().post(new ChatRoomEvent(group.getShowChatRoom() == 0 ? 1 : 0));
                        } else if (id == REQUEST_SET_COMPANY_BUTTON) {
                            EventBus.getDefault().post(new CompanyVisibleEvent(group.getIsShowCompanyValue() == 0 ? 1 : 0));
                        } else if (id == REQUEST_SET_CLOUD) {
                            EventBus.getDefault().post(new CircleCloudEvent(group.getIsShowCircleCloud() == 0 ? 1 : 0));
                        } else if (id == REQUEST_SET_CIRCLE_CHAT) {
                            // 开启群聊但还没有群聊时先去创建
                            if (group.getIsShowCircleChat() == 0 && TextUtils.isEmpty(group.getGroupChatId())) {
                                // The creation screen's reply arrives in onActivityResult under
                                // REQUEST_CREATE_CHAT, which posts GroupChatChangedEvent itself,
                                // with the new chat id when one is returned.
                                openCreateChatMember();
                            } else {
                                EventBus.getDefault().post(new GroupChatChangedEvent(group.getIsShowCircleChat() == 0 ? 1 : 0));
                            }
                        } else if (id == REQUEST_SET_TOPIC_CHECK) {
                            EventBus.getDefault().post(new TopicCheckEvent(group.getTopicNeedCheck() == 0 ? 1 : 0));
                        }
                        // Checked separately from the chain above. An activity-setting change
                        // refreshes only this group in GroupManager when attention is 1, and the
                        // whole group list otherwise.
                        if (id == REQUEST_SET_SHOW_ACTIVITY) {
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroup(group.getId());
                            } else {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroupList();
                            }
                        }
                    } else {
                        // The server refused: its errorMsg is toasted, the spinner hidden, and the
                        // rows rebound from the unchanged group, which returns the flipped switch
                        // to its stored state.
                        String msg = json.optString("errorMsg");
                        ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                        loadingView.setVisibility(View.GONE);
                        refreshAllSettings();
                    }
                } catch (Exception e) {
                    // Malformed JSON or any other exception while handling the reply is printed,
                    // and the rows are rebound as on a refusal.
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    refreshAllSettings();

                }
            } else {
                String msg = data.getMessage();
                ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                loadingView.setVisibility(View.GONE);
                refreshAllSettings();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Sends the flip of autoClearStatus, so 1 sends 0 and any other value sends 1, together with
     * the account puid, group id and bbsid. Unlike most neighbours it does not check puid before
     * sending.
     */
    private void requestAutoClear() {
        int st = group.getAutoClearStatus() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.autoClearUrl(puid, groupid, bbsid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // initLoader returns an existing loader under the same id together with its last result.
        // Destroying first makes initLoader create a new DataLoader that runs with these args.
        // Every request method below follows this destroy, show spinner, init order.
        loaderManager.destroyLoader(REQUEST_SET_AUTO_CLEAR);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_AUTO_CLEAR, args, new SettingLoaderCallbacks(REQUEST_SET_AUTO_CLEAR));
    }

    private void requestMemberRank() {
        int st = group.getMemberShowRank() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // With no puid nothing is sent: the rebind returns the switch to the stored value and a
        // toast explains why. The same guard appears in the other puid-based requests below.
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.memberShowRankUrl(puid, groupid, bbsid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_MEMBER_RANK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_MEMBER_RANK, args, new SettingLoaderCallbacks(REQUEST_SET_MEMBER_RANK));
    }

    /**
     * Sends the flip of topicNeedCheck, so 1 sends 0 and anything else sends 1. A success posts a
     * TopicCheckEvent carrying the new value.
     */
    private void requestTopicCheck() {
        int st = group.getTopicNeedCheck() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.topicNeedCheckUrl(puid, groupid, bbsid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_TOPIC_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_TOPIC_CHECK, args, new SettingLoaderCallbacks(REQUEST_SET_TOPIC_CHECK));
    }

    /**
     * The caller decides the status. A switch flip passes the flipped sign_ban with the current
     * moment, while a picked date passes the unchanged sign_ban with the picked moment, so the
     * same URL serves both turning the mode on or off and moving its start.
     */
    private void requestBrowseMode(long browseStartTime, int status) {

        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.signBanUrl(puid, groupid, bbsid, status, browseStartTime);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_SIGN_BAN_TIME);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_SIGN_BAN_TIME, args, new SettingLoaderCallbacks(REQUEST_SET_SIGN_BAN_TIME));

    }

    /**
     * Sends the flip of onlyMgrScore after the puid guard; the reply goes through
     * SettingLoaderCallbacks under REQUEST_SET_ONLY_MGR_SCORE.
     */
    private void requestOnlyMgrScore() {
        int st = group.getOnlyMgrScore() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.onlyMgrScoreUrl(puid, groupid, bbsid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_ONLY_MGR_SCORE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_ONLY_MGR_SCORE, args, new SettingLoaderCallbacks(REQUEST_SET_ONLY_MGR_SCORE));
    }

    /**
     * Sends the flip of showChatRoom after the puid guard; a success also posts a ChatRoomEvent
     * from the callbacks.
     */
    private void requestShowChatRoom() {
        int st = group.getShowChatRoom() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.showChatRoomUrl(puid, groupid, bbsid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_CHAT_ROOM);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_CHAT_ROOM, args, new SettingLoaderCallbacks(REQUEST_SET_CHAT_ROOM));
    }


    /**
     * Sends the flip of showPic after the puid guard. On success, TopicEventHub receives the group
     * id and the new value.
     */
    private void requestShowPic() {
        int showPic = group.getShowPic() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String groupId = group.getId();
        String bbsid = group.getBbsid();
        String url = ApiUrls.showPicUrl(puid, groupId, bbsid, showPic);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_SHOW_PIC);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_SHOW_PIC, args, new SettingLoaderCallbacks(REQUEST_SET_SHOW_PIC));
    }

    /**
     * Sends the flip of showActivity with the account uid rather than the puid, and without the
     * empty check used by the puid-based requests.
     */
    private void requestShowActivity() {
        int showActivity = group.getShowActivity() == 1 ? 0 : 1;
        String groupId = group.getId();
        String puid = AccountManager.getInstance().getAccount().getUid();
        String url = ApiUrls.showActivityUrl(groupId, puid, showActivity);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_SHOW_ACTIVITY);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_SHOW_ACTIVITY, args, new SettingLoaderCallbacks(REQUEST_SET_SHOW_ACTIVITY));
    }

    /**
     * bbsid falls back to an empty string when the group has none. The reply goes to
     * ResultLoaderCallbacks, not SettingLoaderCallbacks, so the events posted on other settings'
     * success are not posted here.
     */
    private void requestShowQrcode() {
        int showQrcode = group.getShowQrcode() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        String groupId = group.getId();
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.showQrcodeUrl(bbsid, groupId, showQrcode);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_QRCODE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_QRCODE, args, new ResultLoaderCallbacks(REQUEST_SET_QRCODE));
    }

    private void requestQrcodeVisible() {
        int join = group.getShowQrcode() == 1 ? 0 : 1;
        String groupId = group.getId();
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.lockAddUrl(bbsid, groupId, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_MEMBER_VISIBLE, args, new SettingLoaderCallbacks(REQUEST_SET_ONLY_MANAGER_REPLY));
    }

    /**
     * The new value comes from groupAuth rather than group: a showDelReason of 1 sends 0, and 0,
     * any other value or a null groupAuth sends 1.
     */
    private void requestDelReason() {
        int join = groupAuth != null && groupAuth.getShowDelReason() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.showDelReasonUrl(bbsid, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_ONLY_MGR_SCORE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_ONLY_MGR_SCORE, args, new SettingLoaderCallbacks(REQUEST_SET_ONLY_MGR_SCORE));
    }


    /**
     * Sends the flip of memberVisible with bbsid falling back to an empty string when the group
     * has none.
     */
    private void requestMemberVisible() {
        int join = group.getMemberVisible() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String groupId = group.getId();
        url = ApiUrls.memberVisibleUrl(bbsid, groupId, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_MEMBER_VISIBLE, args, new SettingLoaderCallbacks(REQUEST_SET_MEMBER_VISIBLE));
    }

    /**
     * Sends the flip of showManager read from the group's own GroupAuth, after the puid guard.
     */
    private void requestShowManager() {
        int join = group.getGroupAuth().getShowManager() == 1 ? 0 : 1;
        String puid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils.isEmpty(puid)) {
            refreshAllSettings();
            ToastUtils.showRes(this, R.string.puid_null);
            return;
        }
        String bbsid = group.getBbsid();
        String groupid = group.getId();
        String url = ApiUrls.showManagerUrl(puid, groupid, bbsid, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_SHOW_MANAGER);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_SHOW_MANAGER, args, new SettingLoaderCallbacks(REQUEST_SET_SHOW_MANAGER));
    }

    /**
     * Sends the flip of isShowCompanyValue; a success posts a CompanyVisibleEvent carrying the new
     * value before the group fetch completes.
     */
    private void requestCompanyVisibility() {
        int join = group.getIsShowCompanyValue() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.showCompanyUrl(bbsid, group.getId(), join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_COMPANY_BUTTON);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_COMPANY_BUTTON, args, new SettingLoaderCallbacks(REQUEST_SET_COMPANY_BUTTON));
    }

    /**
     * Sends the flip of isShowCircleCloud; a success posts a CircleCloudEvent with the new value.
     */
    private void requestCircleCloud() {
        int join = group.getIsShowCircleCloud() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.showCircleCloudUrl(bbsid, group.getId(), join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_CLOUD);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_CLOUD, args, new SettingLoaderCallbacks(REQUEST_SET_CLOUD));
    }

    /**
     * Sends the flip of isShowCircleChat. On success, turning it on for a group with no chat id
     * opens chat creation instead of posting GroupChatChangedEvent.
     */
    private void requestCircleChat() {
        int join = group.getIsShowCircleChat() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.showCircleChatUrl(bbsid, group.getId(), join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_CIRCLE_CHAT);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_CIRCLE_CHAT, args, new SettingLoaderCallbacks(REQUEST_SET_CIRCLE_CHAT));
    }

    /**
     * Sends the flip of lockAdd, so stored 1 sends 0 and anything else sends 1.
     */
    private void requestLockAdd() {
        int st = group.getLockAdd() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String groupid = group.getId();
        url = ApiUrls.lockAddUrl(bbsid, groupid, st);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_MEMBER_VISIBLE, args, new SettingLoaderCallbacks(REQUEST_SET_ONLY_MANAGER_REPLY));
    }

    /**
     * Sends the flip of onlyManagerReply with the group id and bbsid, which falls back to an empty
     * string when the group has none.
     */
    private void requestOnlyManagerReply() {
        int join = group.getOnlyManagerReply() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String groupid = group.getId();
        url = ApiUrls.onlyManagerReplyUrl(bbsid, groupid, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_MEMBER_VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_MEMBER_VISIBLE, args, new SettingLoaderCallbacks(REQUEST_SET_ONLY_MANAGER_REPLY));
    }

    /**
     * Sends the flip of isCheck; the reply is handled by SettingLoaderCallbacks under
     * REQUEST_SET_CHECK.
     */
    private void requestCheckVisibility() {
        int join = group.getIsCheck() == 1 ? 0 : 1;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        url = ApiUrls.checkUrl(bbsid, group.getId(), join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_CHECK, args, new SettingLoaderCallbacks(REQUEST_SET_CHECK));
    }

    /**
     * isShow 0 sends 1 and any other value sends 0, so an unexpected stored value such as 2 sends
     * 0, which matches the switch showing off for it.
     */
    private void requestPublicState() {
        int join = group.getIsShow() == 0 ? 1 : 0;
        String url;
        String bbsid = "";
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            bbsid = group.getBbsid();
        }
        String groupid = group.getId();
        url = ApiUrls.showInSquareUrl(bbsid, groupid, join);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        loaderManager.destroyLoader(REQUEST_SET_CHECK);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SET_CHECK, args, new SettingLoaderCallbacks(REQUEST_SET_PUBLIC_RESULT));
    }

    /**
     * Sends the dismiss request straight from the button tap, without a confirmation step.
     * Requests read by DepDataLoader in this class put their address under url, while DataLoader
     * requests use apiUrl, so the key has to match the loader type.
     */
    private void requestDismissGroup() {
        loaderManager.destroyLoader(REQUEST_DISMISS_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();

        String url = ApiUrls.dismissGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_DISMISS_GROUP, args, new DismissGroupLoaderCallbacks());
    }

    /**
     * The tracing calls surround super.onRestart(); the super call stays between them.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(GroupProfileEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupProfileEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupProfileEditorActivity.class.getName());
        super.onStop();
    }

    /**
     * Handles the dismiss reply. It builds a loader only for REQUEST_DISMISS_GROUP and returns
     * null for any other id.
     */
    private class DismissGroupLoaderCallbacks implements LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == REQUEST_DISMISS_GROUP) {
                loader = new DepDataLoader<String>(GroupProfileEditorActivity.this, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(REQUEST_DISMISS_GROUP);
            loadingView.setVisibility(View.GONE);
            // On result 1 the group is removed from GroupManager, its join status and member count
            // are updated, the server's message is toasted, and the screen closes with isQuit true
            // so the caller can drop its own view of the group.
            if (data.getResult() == 1) {
                GroupManager.getInstance(GroupProfileEditorActivity.this).removeGroup(GroupProfileEditorActivity.this, group);
                group.setStatus_join(1);
                int count = group.getMem_count();
                group.setMem_count(count - 1);
                ToastUtils.show(GroupProfileEditorActivity.this, data.getMsg());

                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("isQuit", true);
                intent.putExtra("data", b);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Falls back to a string resource when the server sends no error text, so a toast
                // always appears on failure.
                String msg = data.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    msg = getString(R.string.message_dismiss_group_error);
                }
                ToastUtils.show(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Hides the retry view and clears its listener so a stale retry cannot fire, shows the
     * spinner, and fetches the group by id and bbsid with the account puid. The reply replaces
     * group in GroupInfoLoaderCallbacks.
     */
    private void reloadGroupInfo() {
        loaderManager.destroyLoader(LOAD_GROUP_INFO);
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(null);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        String url = ApiUrls.groupInfoUrl(group.getId(), group.getBbsid(), AccountManager.getInstance().getAccount().getPuid(), 256);
        args.putString("url", url);
        loaderManager.initLoader(LOAD_GROUP_INFO, args, new GroupInfoLoaderCallbacks());
    }

    /**
     * Sends the quit request with the account uid, group id and bbsid. Like dismiss, it runs
     * directly from the button without confirmation.
     */
    private void quitGroupRequest() {
        loaderManager.destroyLoader(REQUEST_QUIT_GROUP);
        loadingView.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        String url = ApiUrls.quitGroupUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), group.getBbsid());
        args.putString("url", url);
        loaderManager.initLoader(REQUEST_QUIT_GROUP, args, new QuitGroupLoaderCallbacks());
    }

    /**
     * Receives the group fetch. On success it swaps in the new group and auth and rebinds
     * everything; on failure it offers a retry through reloadView.
     */
    private class GroupInfoLoaderCallbacks implements LoaderCallbacks<TData<Group>> {
        @Override
        public Loader<TData<Group>> onCreateLoader(int id, Bundle arg1) {
            Loader<TData<Group>> loader = null;
            if (id == LOAD_GROUP_INFO) {
                loader = new DepDataLoader<Group>(GroupProfileEditorActivity.this, arg1, Group.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
            loadingView.setVisibility(View.GONE);

            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOAD_GROUP_INFO);
            if (data.getResult() == 1) {
                // The fetched group replaces the field entirely, so values set on the old object,
                // such as a chat id from onActivityResult, survive only if the server returns
                // them.
                group = data.getData();
                groupAuth = group.getGroupAuth();
                if (groupAuth == null) {
                    groupAuth = new GroupAuth(); //默认权限
                    group.setGroupAuth(groupAuth);
                }
                reloadStatus = false;
                // Asks the rebind below to post one GroupInfoChangedEvent with the fresh group, so
                // other screens learn of the change.
                needPostGroupEvent = true;
                refreshAllSettings();
            } else {
                // The retry listener calls reloadGroupInfo, which hides this view again before
                // fetching, so repeated taps do not stack views.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reloadGroupInfo();
                    }
                });
                String msg = data.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    msg = "小组信息获取失败";
                }
                ToastUtils.show(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<Group>> loader) {
        }
    }

    /**
     * Handles the quit reply with the same flow as dismiss; on success it also sets status_join to
     * 0 and lowers the member count by one before closing.
     */
    private class QuitGroupLoaderCallbacks implements LoaderCallbacks<TData<String>> {
        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == REQUEST_QUIT_GROUP) {
                loader = new DepDataLoader<String>(GroupProfileEditorActivity.this, args, String.class);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(REQUEST_QUIT_GROUP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                GroupManager.getInstance(GroupProfileEditorActivity.this).removeGroup(GroupProfileEditorActivity.this, group);
                group.setStatus_join(0);
                int count = group.getMem_count();
                group.setMem_count(count - 1);
                ToastUtils.show(GroupProfileEditorActivity.this, data.getMsg());
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("isQuit", true);
                intent.putExtra("data", b);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                String msg = data.getErrorMsg();
                if (StringUtils.isEmpty(msg)) {
                    msg = getString(R.string.message_quit_group_error);
                }
                ToastUtils.show(GroupProfileEditorActivity.this, msg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * The positive button starts requestSyncGroup, and nothing is sent otherwise; the switch in
     * the auto-clear row is not changed by this dialog.
     */
    private void showDeleteNotCompanyDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessageRes(R.string.pcenter_groupsetting_deletenotcompanymember_dialog_message);
        dialog.setPositiveButtonRes(R.string.clean_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestSyncGroup();
                    }
                })
                .setNegativeButtonRes(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Asks before creating a chat for a group that has none; confirming opens member selection
     * through openCreateChatMember.
     */
    private void showCreateGroupSettingDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage(getString(R.string.pcenter_groupsetting_create_group_setting_message));
        dialog.setPositiveButton(getString(R.string.pcenter_contents_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openCreateChatMember();
            }
        });
        dialog.setNegativeButton(getString(R.string.pcenter_contents_cancel), null);
        dialog.show();
    }

    /**
     * Sends this group as the only selected entry, with chatCreateFrom 1 and groupSetting 2, and
     * waits for the reply under REQUEST_CREATE_CHAT.
     */
    private void openCreateChatMember() {
        ArrayList<Group> list = new ArrayList<Group>();
        list.add(group);

        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_group.addAll(list);

        final Intent intent = new Intent(this, CreateChatOrAddMemberActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("selPersonInfo", selPersonInfo);
        b.putInt("chatCreateFrom", 1);
        b.putInt("groupSetting", 2);
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    /**
     * Runs GroupSyncTask for this one group, showing the spinner in onPreExecute and hiding it in
     * onPostExecute. Only a result of 1 produces the success toast; any other value ends without a
     * message. The result is cast to Integer, so the task must deliver one.
     */
    private void syncGroupToCompany() {
        ArrayList<Group> list = new ArrayList<Group>();
        list.add(group);
        SelPersonInfo templetSelPersonInfo = new SelPersonInfo();
        templetSelPersonInfo.list_group.addAll(list);
        new GroupSyncTask(this, templetSelPersonInfo, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                int isCreated = (Integer) result;
                if (isCreated == 1) {
                    ToastUtils.show(GroupProfileEditorActivity.this, "同步成功");
                }
            }
        }).start("", "0");
    }

    /**
     * Starts the member sync with the account puid, group id and bbsid; the reply goes through
     * SyncGroupLoaderCallbacks and ends in handleResult.
     */
    private void requestSyncGroup() {
        loaderManager.destroyLoader(REQUEST_SYNC_GROUP);

        String puid = AccountManager.getInstance()
                .getAccount().getPuid();
        String bbsid = group.getBbsid();
        String groupId = group.getId();
        String url = ApiUrls.syncGroupMemberUrl(puid, groupId, bbsid);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);

        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_SYNC_GROUP, args, new SyncGroupLoaderCallbacks());
    }

    /**
     * Attaches completeListener to the DataLoader it builds, and on finish destroys by the
     * finished loader's own id before passing the result to handleResult.
     */
    private class SyncGroupLoaderCallbacks implements LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            if (id == REQUEST_SYNC_GROUP) {
                loader = new DataLoader(GroupProfileEditorActivity.this, args);
                ((DataLoader) loader).setOnCompleteListener(completeListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            int id = loader.getId();
            loadingView.setVisibility(View.GONE);
            loaderManager.destroyLoader(id);
            if (id == REQUEST_SYNC_GROUP) {
                handleResult(data);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Handles replies that may carry extra data, such as the QR request and a logo reply. Success
     * and failure rebinding match SettingLoaderCallbacks, but no setting events are posted here.
     */
    private class ResultLoaderCallbacks implements LoaderCallbacks<Result> {

        private int loaderId = -1;

        public ResultLoaderCallbacks(int loaderId) {
            this.loaderId = loaderId;
        }

        @Override
        public Loader<Result> onCreateLoader(int loaderId, Bundle args) {
            Loader<Result> loader = null;
            if (loaderId == REQUEST_SET_QRCODE) {
                loader = new DataLoader(GroupProfileEditorActivity.this, args);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            loaderManager.destroyLoader(loaderId);
            if (!StringUtils.isEmpty(data.getRawData())) {
                try {
                    JSONObject json = new JSONObject(data.getRawData());
                    if (json.optInt("result") == 1) {
                        reloadStatus = true;
                        String msg = json.optString("msg");
                        ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                        reloadGroupInfo();
                        loadingView.setVisibility(View.GONE);
                        if (loader.getId() == REQUEST_SET_SHOW_ACTIVITY) {
                            if (group.getAttention() == 1) {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroup(group.getId());
                            } else {
                                GroupManager.getInstance(GroupProfileEditorActivity.this).refreshGroupList();
                            }
                        }
                        // data.logo is read with getString, which throws when the key is missing,
                        // and a missing data object throws on access. Both land in the catch below
                        // and rebind the rows.
                        if (loaderId == REQUEST_LOAD_LOGO) {
                            JSONObject obj = json.optJSONObject("data");
                            String logo = obj.getString("logo");
                            GroupImage img = buildGroupImage(logo);
                            if (img != null) {
                                group.setLogo_img(img);
                                // The merger copies only the logo into the cached group and
                                // returns true when a cached copy exists; it returns false when
                                // there is none.
                                GroupManager.getInstance(GroupProfileEditorActivity.this).updateGroup(GroupProfileEditorActivity.this, group, new GroupManager.GroupMerger() {
                                    @Override
                                    public boolean merge(Group localGroup, Group remoteGroup) {
                                        if (localGroup != null) {
                                            localGroup.setLogo_img(remoteGroup.getLogo_img());
                                            return true;
                                        }
                                        return false;
                                    }
                                });
                            }
                        }
                    } else {
                        String msg = json.optString("errorMsg");
                        ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                        loadingView.setVisibility(View.GONE);
                        refreshAllSettings();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingView.setVisibility(View.GONE);
                    refreshAllSettings();

                }
            } else {
                String msg = data.getMessage();
                ToastUtils.showShort(GroupProfileEditorActivity.this, msg);
                loadingView.setVisibility(View.GONE);
                refreshAllSettings();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    /**
     * Returns null for an empty URL. Otherwise it builds an image whose width comes from the query
     * string and defaults to 1024, with a fixed height of 1024.
     */
    private GroupImage buildGroupImage(String imgUrl) {
        if (StringUtils.isEmpty(imgUrl)) {
            return null;
        }
        GroupImage logo = new GroupImage();
        int width = 1024;

        // lastIndexOf returns -1 when the URL has no question mark, and substring(-1) then throws
        // StringIndexOutOfBoundsException; in ResultLoaderCallbacks the catch block turns that
        // into a rebind.
        String abstractSubstring = imgUrl.substring(imgUrl.lastIndexOf("?"));
        String[] split = abstractSubstring.split("&");
        if (abstractSubstring != null) {
            if (split.length > 0) {
                // For a URL ending in ?w=300&h=200, split[0] is ?w=300, and the part after the
                // equals sign gives a width of 300.
                String[] widthPa = split[0].split("=");
                if (widthPa != null && widthPa.length > 1) {
                    String widthStr = widthPa[1];
                    if (!StringUtils.isEmpty(widthStr)) {
                        width = Integer.parseInt(widthStr);
                    }
                }
            }
            // 第二个参数存在时覆盖宽度
            if (split.length > 1) {
                // In the same example split[1] is h=200, so width becomes 200. parseInt throws
                // NumberFormatException if either value is not numeric.
                String[] heightPa = split[1].split("=");
                if (heightPa != null && heightPa.length > 1) {
                    String heightStr = heightPa[1];
                    if (!StringUtils.isEmpty(heightStr)) {
                        width = Integer.parseInt(heightStr);
                    }
                }
            }
        }

        logo.setImgUrl(imgUrl);
        logo.setWidth(width);
        // The full and small images share the same URL and sizes, so both get the computed width
        // and a height of 1024.
        logo.setHeight(1024);
        logo.setLitimg(imgUrl);
        logo.setLitWidth(width);
        logo.setLitHeight(1024);
        return logo;
    }

    /**
     * Posts GroupMembersSyncedEvent only when the Result's status is 1, and toasts the Result's
     * message in every case, including failures.
     */
    private void handleResult(Result data) {
        if (data.getStatus() == 1) {
            EventBus.getDefault().post(new GroupMembersSyncedEvent());
        }
        String msg = data.getMessage();
        ToastUtils.show(GroupProfileEditorActivity.this, msg);
    }

    /**
     * Rebinds the rows from group and groupAuth. It is the one path for showing fresh data and for
     * undoing a switch after a failed or cancelled request. Most binders dereference group and
     * groupAuth without null checks, so both must be set before the first call, which onCreate
     * ensures.
     */
    private void refreshAllSettings() {

        // Returns without changes when group or groupAuth is null; the binders after it do not
        // share that check.
        updateSectionVisibility();
        bindNameSetting();
        bindPublicSetting();
        bindValidateSetting();
        emptyHook();
        bindVisibleStateSetting();
        bindAdminBanSetting();
        bindHeadImgSetting();
        bindActivitySetting();
        bindDismissOrQuitButton();
        bindGroupChatEntry();
        bindChatRoomSetting();
        bindAutoClearSetting();
        bindTopicCheckSetting();
        bindMemberRankSetting();
        bindQrCodeSetting();
        bindTopicCheckCount();
        bindOnlyMgrScoreSetting();
        bindModuleEntry();
        bindSignBanSetting();
        bindCompanyButton();//单位
        bindCircleCloudButton();
        bindCircleChatButton();
        // Posts the pending GroupInfoChangedEvent and clears needPostGroupEvent, which
        // bindManagerSwitch reads next, so each reload announces the group once.
        bindSpeakerAndReasonSettings();
        bindManagerSwitch();
        bindOnlyManagerReplySwitch();
        bindTransferEntry(); //权利转让
        bindManagerIdentityEntry();
        bindManagerReplyEntry();
        bindDelReasonEntry(); //需要删除理由
        bindSpeechSetting();
    }

    /**
     * Shows the speak-settings row only when the flag is exactly 1, and hides it for a null
     * groupAuth.
     */
    private void bindSpeechSetting() {
        if (groupAuth == null || groupAuth.getShowSpeechSet() != 1) {
            speakersSetLayout.setVisibility(View.GONE);
        } else {
            speakersSetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides a section header only when every permission flag in its list is 0; a single nonzero
     * flag keeps it visible. For extendType 1 the basic header is always shown and its divider is
     * left as it was.
     */
    private void updateSectionVisibility() {
        if (group == null || groupAuth == null) {
            return;
        }
        if (group != null && group.getExtendType() == 1) {
            basicSetupText.setVisibility(View.VISIBLE);
        } else {
            if ((groupAuth.getShowBarcode() == 0 && groupAuth.getIsShowCircleCloudButton() == 0
                    && groupAuth.getIsShowCircleChatButton() == 0
                    && groupAuth.getShowGroupSquareSet() == 0
                    && groupAuth.getModifyShowPic() == 0)) {
                basicSetupText.setVisibility(View.GONE);
                fgLineView.setVisibility(View.GONE);
            } else {
                basicSetupText.setVisibility(View.VISIBLE);
                fgLineView.setVisibility(View.VISIBLE);
            }
        }
        // For example, with signban set to 1 and the other listed flags 0, the content header and
        // its divider are shown.
        if ((groupAuth.getShowTopicNeedCheck() == 0 && groupAuth.getShowTopicNeedCheck() == 0
                && groupAuth.getShowSignbanSet() == 0
                && groupAuth.getShowNeedDelReasonSet() == 0
                && groupAuth.getShowSpeechSet() == 0)) {
            contentSettingText.setVisibility(View.GONE);
            fgLine2View.setVisibility(View.GONE);
        } else {
            contentSettingText.setVisibility(View.VISIBLE);
            fgLine2View.setVisibility(View.VISIBLE);
        }

        // The permission header has no divider of its own, so only its text changes visibility
        // here.
        if (groupAuth.getShowLockAddSet() == 0 && groupAuth.getShowOnlyManagerReplySet() == 0 && groupAuth.getOnlyMgrScoreSet() == 0
                && groupAuth.getMemberShowRankSet() == 0 && groupAuth.getModifyExpose() == 0
                && groupAuth.getShowManagerIdentitySet() == 0 &&
                groupAuth.getIsShowCompanyButton() == 0 && groupAuth.getShowTransferSet() == 0
                && groupAuth.getShowChatRoomSet() == 0 && groupAuth.getShowAutoClearStatus() == 0) {
            permissionSettingText.setVisibility(View.GONE);
        } else {
            permissionSettingText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Each reply is dispatched by request code; codes not listed here are ignored after the super
     * call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_EDIT_NAME) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle args = data.getBundleExtra("data");
                if (args != null) {
                    // This local group shadows the field. Only its name is copied into this.group;
                    // other fields in the returned parcel are ignored.
                    Group group = args.getParcelable("group");
                    if (group != null) {
                        // The merger writes just the new name into GroupManager's cached copy and
                        // returns true when one exists, false when there is none.
                        GroupManager.getInstance(this).updateGroup(this, group, new GroupManager.GroupMerger() {
                            @Override
                            public boolean merge(Group localGroup, Group remoteGroup) {
                                if (localGroup != null) {
                                    localGroup.setName(remoteGroup.getName());
                                    return true;
                                }
                                return false;
                            }
                        });
                        this.group.setName(group.getName());
                        refreshAllSettings();
                    }
                }
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            // A non-empty groupChatId is stored on the group and announced as enabled with the id.
            // An empty id or a null intent announces 0, and a null data bundle returns with no
            // event at all.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Bundle args = data.getBundleExtra("data");
                    if (args == null) {
                        return;
                    }
                    String groupChatId = args.getString("groupChatId");
                    if (!StringUtils.isEmpty(groupChatId)) {
                        group.setGroupChatId(groupChatId);
                        EventBus.getDefault().post(new GroupChatChangedEvent(1, groupChatId));
                    } else {
                        EventBus.getDefault().post(new GroupChatChangedEvent(0));
                    }
                } else {
                    EventBus.getDefault().post(new GroupChatChangedEvent(0));
                }
            }
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            // After a notice is created, the screen closes with dataChanged true and the current
            // group, so the caller gets both.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putBoolean("dataChanged", true);
                b.putParcelable("group", group);
                intent.putExtra("data", b);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == REQUEST_ADMIN_SELECT) {
            // After a successful transfer, this screen closes with RESULT_OK and no data.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == REQUEST_SPEAKERS_SET) {
            // Replaces group with the returned parcel, but groupAuth is not reassigned and the
            // rows are not rebound, so they show the earlier state until the next refresh.
            if (data != null && resultCode == RESULT_OK) {
                Group groupMention = data.getParcelableExtra("groupInfo");
                if (groupMention != null) {
                    group = groupMention;
                }
            }
        }
    }

    /**
     * A blank chat id, such as spaces only, counts as no chat, the same as null or empty.
     */
    private boolean isGroupChatAvailable() {
        return !StringUtils.isBlank(group.getGroupChatId());
    }

    /**
     * Every back press ends with RESULT_OK, carrying the current group and reloadStatus, whether
     * or not anything changed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("group", group);
        b.putBoolean("reloadStatus", reloadStatus);
        intent.putExtra("data", b);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns when the account has no uid. Otherwise, off the UI thread through TaskExecutor, it
     * passes the account uid to isGroupJoined and, when that returns false, to joinGroup; a
     * HyphenateException is only printed.
     */
    private void joinEmChatGroup() {
        final String puid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        TaskExecutor.getInstance().wrap(new BackgroundTask<Void>() {
            @Override
            public Void doInBackground() {
                boolean isInChatgroup = ChatManager.getInstance(getApplicationContext()).isGroupJoined(puid);
                if (!isInChatgroup) {
                    try {
                        EMClient.getInstance().groupManager().joinGroup(puid);
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        }).execute();
    }

    /**
     * setCompoundDrawables needs explicit bounds, unlike the IntrinsicBounds variant, so the
     * bounds are set to the drawable's minimum size first. A null drawable leaves the view
     * unchanged.
     */
    private void setDrawableRight(int resId, TextView textView) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
            textView.setCompoundDrawablePadding(0);
        }
    }

    /**
     * h, paddingTop and marginTop are in dp and converted with DensityUtils.dp2px. Left padding is
     * fixed at 15dp, right padding is setupPaddingDp, and bottom padding is 0. Collapsing passes
     * 66, 0, 0 and expanding passes 50, 15, 0.
     */
    private void setRowPadding(TextView textView, int h, int paddingTop, int marginTop) {
        LinearLayout.LayoutParams viewHeightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(GroupProfileEditorActivity.this, h));
        viewHeightParams.setMargins(0, DensityUtils.dp2px(GroupProfileEditorActivity.this, marginTop), 0, 0);
        textView.setPadding(DensityUtils.dp2px(GroupProfileEditorActivity.this, 15), DensityUtils.dp2px(GroupProfileEditorActivity.this, paddingTop),
                DensityUtils.dp2px(GroupProfileEditorActivity.this, setupPaddingDp), 0);
        textView.setLayoutParams(viewHeightParams);
    }

    /**
     * Also assigns the header and divider views that updateSectionVisibility uses, so it must run
     * before the first refreshAllSettings. Each header toggles only its own flag and section body,
     * and all three bodies start visible.
     */
    private void bindSectionToggles() {
        basicSetupExpanded = true;
        contentSettingExpanded = true;
        permissionSettingExpanded = true;
        fgLineView = findViewById(R.id.view_fg_line);
        fgLine2View = findViewById(R.id.view_fg_line2);
        basicSetupText = (TextView) findViewById(R.id.tv_basicSetup);
        basicSetupLayoutView = findViewById(R.id.ll_basicSetup_Layout);
        basicSetupText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing shows the open icon and a 66dp header with no top padding; expanding
                // shows the close icon and a 50dp header with 15dp top padding.
                if (basicSetupExpanded) {
                    basicSetupExpanded = false;
                    setDrawableRight(R.drawable.mission_group_open, basicSetupText);
                    setRowPadding(basicSetupText, 66, 0, 0);
                    basicSetupLayoutView.setVisibility(View.GONE);
                } else {
                    basicSetupExpanded = true;
                    setDrawableRight(R.drawable.mission_group_close, basicSetupText);
                    setRowPadding(basicSetupText, 50, 15, 0);
                    basicSetupLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });

        contentSettingText = (TextView) findViewById(R.id.tv_contentSetting);
        contentSettingLayoutView = findViewById(R.id.ll_contentSetting_Layout);
        contentSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contentSettingExpanded) {
                    contentSettingExpanded = false;
                    setDrawableRight(R.drawable.mission_group_open, contentSettingText);
                    setRowPadding(contentSettingText, 66, 0, 0);
                    contentSettingLayoutView.setVisibility(View.GONE);
                } else {
                    contentSettingExpanded = true;
                    setDrawableRight(R.drawable.mission_group_close, contentSettingText);
                    setRowPadding(contentSettingText, 50, 15, 0);
                    contentSettingLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });

        permissionSettingText = (TextView) findViewById(R.id.tv_permissionSetting);
        permissionSettingLayoutView = findViewById(R.id.ll_permissionSetting_Layout);
        permissionSettingText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionSettingExpanded) {
                    permissionSettingExpanded = false;
                    setDrawableRight(R.drawable.mission_group_open, permissionSettingText);
                    setRowPadding(permissionSettingText, 66, 0, 0);
                    permissionSettingLayoutView.setVisibility(View.GONE);
                } else {
                    permissionSettingExpanded = true;
                    setDrawableRight(R.drawable.mission_group_close, permissionSettingText);
                    setRowPadding(permissionSettingText, 50, 15, 0);
                    permissionSettingLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });

        basicSetupLayoutView.setVisibility(View.VISIBLE);
        contentSettingLayoutView.setVisibility(View.VISIBLE);
        permissionSettingLayoutView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extras must carry a group parcel; without extras or the parcel the following lines
     * dereference null. loaderManager is set before bindViews and refreshAllSettings because the
     * handlers they attach send requests through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupProfileEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_editor);
        // Registering here pairs with the unregister in onDestroy, so TopicRefreshEvent is
        // delivered only while the screen exists.
        EventBus.getDefault().register(this);
        Bundle args = getIntent().getExtras();
        group = args.getParcelable("group");
        groupAuth = group.getGroupAuth();
        if (groupAuth == null) {
            groupAuth = new GroupAuth(); //默认权限
            group.setGroupAuth(groupAuth);
        }
        loaderManager = getSupportLoaderManager();
        bindViews();
        refreshAllSettings();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Looks up every view and attaches the listeners that do not depend on permissions.
     * bindSectionToggles runs early because it also assigns views updateSectionVisibility needs.
     * Click handlers read the group field when tapped, so they always pass the latest group.
     */
    private void bindViews() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleText = (TextView) findViewById(R.id.tvTitle);
        titleText.setText(getResources().getString(R.string.pcenter_notes_groupsetting));

        bindSectionToggles();

        nameLayout = findViewById(R.id.rlName);
        nameText = (TextView) findViewById(R.id.tvName);
        validateLayout = findViewById(R.id.rlValidate);
        validateSwitch = (SwitchButton) findViewById(R.id.cbValidateSwitch);

        loadingView = findViewById(R.id.viewLoading);
        reloadView = findViewById(R.id.viewReload);//重新加载小组数据

        quitButton = (Button) findViewById(R.id.btnQuit);

        publicLayout = findViewById(R.id.rlPublic);
        publicSwitch = (SwitchButton) findViewById(R.id.cbPublicSwitch);

        qrCodeVisibleLayout = findViewById(R.id.rlQRCodeVisible);
        qrCodeVisibleSwitch = (SwitchButton) findViewById(R.id.cbQRCodeVisible);

        adminBanLayout = (RelativeLayout) findViewById(R.id.rlAdminBan);
        adminBanSwitch = (SwitchButton) findViewById(R.id.cbAdminBan);

        headImgLayout = findViewById(R.id.rlHeadimgVisible);
        headImgSwitch = (SwitchButton) findViewById(R.id.cbHeadImgVisible);

        groupDynamicLayout = (RelativeLayout) findViewById(R.id.rlShowGroupDynamic);
        groupDynamicSwitch = (SwitchButton) findViewById(R.id.cbShowGroupDynamic);

        chatLayout = (RelativeLayout) findViewById(R.id.rlGroupChating);
        chatRoomLayout = (RelativeLayout) findViewById(R.id.rlGroupChatRoomSetting);
        chatRoomSwitch = (SwitchButton) findViewById(R.id.cbGroupChatRoomVisible);

        deleteNotCompanyLayout = (RelativeLayout) findViewById(R.id.rlDeleteNotCompanyMember);
        deleteNotCompanySwitch = (SwitchButton) findViewById(R.id.cbDeleteNotCompanyMember);

        checkTopicLayout = findViewById(R.id.rlCheckTopic);
        checkTopicStatisticsLayout = findViewById(R.id.rlCheckTopic_statistics);
        checkTopicSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic);
        checkTopicStatisticsSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_statistics);

        adminBanPfLayout = (RelativeLayout) findViewById(R.id.rlAdminBan_pf); //管理员评分
        adminBanPfSwitch = (SwitchButton) findViewById(R.id.cbAdminBan_pf);

        qrCodeSwitchLayout = (RelativeLayout) findViewById(R.id.rlQRCodeSwitch);
        qrCodeSwitch = (SwitchButton) findViewById(R.id.cbQRCodeSwitch);
        qrCodeSwitchText = (TextView) findViewById(R.id.tvSwitchQRCodeText);

        topicCheckLayout = findViewById(R.id.rlTopicCheck);
        topicCheckCountText = (TextView) findViewById(R.id.tv_topic_check_count);

        groupChatNotifyLayout = (RelativeLayout) findViewById(R.id.rlGroupChating_notify);
        transferLayout = (RelativeLayout) findViewById(R.id.rlGroup_zr);//权限转让
        // Opens the speakers screen for result with the current group; a RESULT_OK reply under
        // REQUEST_ADMIN_SELECT closes this screen.
        transferLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", 9);
                bundle.putParcelable("group", group);
                ActivityNavigator.openForResult(GroupProfileEditorActivity.this, GroupSpeakersActivityRouteTarget.class, bundle, REQUEST_ADMIN_SELECT);
            }
        });

        browseModeLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_browseMode);
        browseModeSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_browseMode);

        browseModeTimeLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_browseModeTime);
        // Opens the picker at the stored browse-mode start, not at the label text, so an unsaved
        // label change is not used as the starting point.
        browseModeTimeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(new Date(group.getSign_ban_startTime()));
            }
        });
        browseModeTimeText = (TextView) findViewById(R.id.tv_text_browseMode_time);

        headImgTagLayout = (RelativeLayout) findViewById(R.id.rlHeadimgV_tag);
        // The tag row starts hidden; the hint row below starts hidden too, and
        // bindCircleChatButton shows it while the group chat flag is on.
        headImgTagLayout.setVisibility(View.GONE);
        headImgTagSwitch = (SwitchButton) findViewById(R.id.cbHeadImgVisible_tag);


        layoutHeadUnitVisible = (RelativeLayout) findViewById(R.id.rlHeadUnitVisible);
        switchHeadUnitVisible = (SwitchButton) findViewById(R.id.cbHeadUnitVisible);
        layoutCloudStorage = (RelativeLayout) findViewById(R.id.rl_group_cloudstorage);
        switchCloudStorage = (SwitchButton) findViewById(R.id.cbCheckTopic_cloudstorage);
        layoutGroupChatSwitch = (RelativeLayout) findViewById(R.id.rl_group_groupchat);
        switchGroupChat = (SwitchButton) findViewById(R.id.cbCheckTopic_groupchat);

        layoutGroupChatHint = (RelativeLayout) findViewById(R.id.rl_group_groupchat_hint);
        layoutGroupChatHint.setVisibility(View.GONE);
        tagManageLayout = (RelativeLayout) findViewById(R.id.rl_group_tag_manage);
        tagManageLayout.setVisibility(View.GONE);
        tagManageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                ActivityNavigator.open(GroupProfileEditorActivity.this, GroupTagManageFragment.class, bundle);
            }
        });
        needDelReasonLayout = (RelativeLayout) findViewById(R.id.rl_needdelreasonsets);
        deleteCauseSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_delete_cause);
        deleteCauseLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_delete_cause);
        administratorsLayout = (RelativeLayout) findViewById(R.id.rlCheckTopic_administrators);
        administratorsSwitch = (SwitchButton) findViewById(R.id.cbCheckTopic_administrators);
        adminBanCommentsLayout = (RelativeLayout) findViewById(R.id.rlAdminBanComments);
        adminBanCommentsSwitch = (SwitchButton) findViewById(R.id.cbAdminBanComments);

        remindSetLayout = (RelativeLayout) findViewById(R.id.rl_Remindset);
        remindSetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                ActivityNavigator.open(GroupProfileEditorActivity.this, RemindSettingFragment.class, bundle);
            }
        });
        moduleSetupLayout = (RelativeLayout) findViewById(R.id.rl_moduleSetup);
        // The module-setup row's visibility is decided once here from extendType; later reloads do
        // not change it.
        if(group != null && group.getExtendType() == 1){
            moduleSetupLayout.setVisibility(View.VISIBLE);
        } else {
            moduleSetupLayout.setVisibility(View.GONE);
        }
        moduleSetupLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                CommunityModuleSetupActivity.start(GroupProfileEditorActivity.this,bundle);
            }
        });

        speakersSetLayout = (RelativeLayout) findViewById(R.id.rl_speakers_set);
        // Opens the speak settings for result; the returned groupInfo replaces group in
        // onActivityResult.
        speakersSetLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                GroupSpeaksSettingActivity.startForResult(GroupProfileEditorActivity.this, bundle, REQUEST_SPEAKERS_SET);
            }
        });
    }

    /**
     * Any TopicRefreshEvent starts a full reload. EventBus's default delivery mode runs this on
     * the posting thread, and reloadGroupInfo touches views, so the event must be posted from the
     * main thread.
     */
    @Subscribe
    public void onRefreshData(TopicRefreshEvent event) {
        reloadGroupInfo();
    }

    /**
     * Posts the pending GroupInfoChangedEvent first and clears the flag, then binds the
     * delete-reason switch and row.
     */
    private void bindSpeakerAndReasonSettings() {
        if (needPostGroupEvent) {
            EventBus.getDefault().post(new GroupInfoChangedEvent(group));
            needPostGroupEvent = false;
        }
        deleteCauseSwitch.setOnCheckedChangeListener(null);
        // With needDelReasonSet 0 or showDelReason 0 the row is hidden; otherwise, including a
        // null groupAuth, the switch is shown on and the row visible.
        if (groupAuth != null && groupAuth.getShowNeedDelReasonSet() == 0) {
            deleteCauseLayout.setVisibility(View.GONE);
        } else {
            if (groupAuth != null && groupAuth.getShowDelReason() == 0) {
                deleteCauseLayout.setVisibility(View.GONE);
            } else {
                if (groupAuth != null && groupAuth.getShowDelReason() == 0) {
                    deleteCauseSwitch.setChecked(false);
                    deleteCauseLayout.setVisibility(View.GONE);
                } else {
                    deleteCauseSwitch.setChecked(true);
                    deleteCauseLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        deleteCauseSwitch.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (com.android.common.utils.CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });

        // The change listener is attached after setChecked, so the rebind itself sends nothing,
        // while a user flip calls requestDelReason.
        deleteCauseSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                requestDelReason();
            }
        });
        // A tap on the row opens the delete-reason settings with the current group.
        deleteCauseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("groupInfo", group);
                ActivityNavigator.open(GroupProfileEditorActivity.this, DeleteReasonSettingFragment.class, bundle);
            }
        });
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupProfileEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() stops TopicRefreshEvent from reaching a destroyed
        // screen and releases the reference EventBus holds.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
