/*
 * Builds the settings header at the top of a group chat screen. It inflates one layout and binds
 * its rows. For each EMGroup passed in, it shows or hides rows according to whether the current
 * user is owner or admin and whether the group is a class group or a default group. Toggles and
 * clicks are handled here in two ways: no-disturb, silent mode and the QR-code switch write local
 * stores, group descriptions or server settings directly, while other clicks are handed to a
 * GroupHeaderListener. The invite code fetched by loadGroupQRCode or loadClassInviteCode is kept
 * in inviteCodeInfo and later used by disableGroupQRCode and shareInviteCode. Call
 * setChatCourseInfo before setGroup or setGroupData, because class-group naming and the class
 * invite code both read courseInfo.
 */
package com.elnoren.mobile.chat.widget;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import app.core.base.ui.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ImInviteCodeInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.ui.ChatRecordSearchActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.core.ui.widget.ViewHelper;
import contact.sync.ContactManager;
import app.core.env.domain.DomainRouter;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import app.core.base.net.ApiClient;
import app.core.base.net.converter.ResponseConverter;
import app.base.net.http.HttpClient2;
import lib.json.GsonProvider;
import common.async.AsyncCallback;
import app.common.util.DensityUtils;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;
import app.config.ApiUrls;
import app.core.mobile.chat.ContactEventListener;
import app.core.mobile.chat.helper.ChatMessageUtils;
import app.core.mobile.chat.util.NoDisturbGroupStore;
import app.core.mobile.chat.dialog.ClassShareDialog;
import app.core.mobile.chat.dialog.GroupShareDialog;
import app.core.mobile.chat.event.GroupSilentChangedEvent;
import app.core.mobile.course.api.ClassQrCodeApi;
import app.core.mobile.share.SourceShareHelper;
import app.media.upload.ChatManager;
import app.media.upload.ConversationDao;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its rows and as the checked listener for the no-disturb, silent
 * and QR-code switches, dispatching on which view fired.
 */
@NBSInstrumented
public class ConversationGroupHeader extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public SearchBar searchBar;
    public View rootView;
    public RelativeLayout groupNameLayout;
    public TextView groupNameView;
    public LinearLayout groupPublicLayout;
    public RelativeLayout qrCodeLayout;
    public TextView qrCodeTextView;
    public SwitchButton qrCodeSwitch;
    public ViewGroup addMemberLayout;
    public RelativeLayout noDisturbLayout;
    public SwitchButton noDisturbSwitch;
    public TextView clearRecordView;
    public TextView actionHistoryView;
    public ViewGroup groupMemberLayout;
    public ViewGroup actionHistoryLayout;
    public ViewGroup clearRecordLayout;
    public TextView historyFileView;
    public ViewGroup searchRecordLayout;
    public TextView memberLabelView;
    public TextView memberCountView;
    public ViewGroup groupManageLayout;
    public TextView groupManageView;
    public ViewGroup reportLayout;
    public TextView reportView;
    public RelativeLayout silentLayout;
    public SwitchButton silentSwitch;
    public ViewGroup associateCourseLayout;
    public TextView associateCourseView;
    public ViewGroup oneKeyGroupLayout;
    public TextView oneKeyGroupView;

    public TextView labGroupNameView;
    public TextView groupPublicContentView;
    public TextView labGroupQRCodeView;
    public TextView qrcodeArrowView;

    /**
     * Course details for a class group; null until setChatCourseInfo runs, in which case class
     * naming falls back to the group name and loadClassInviteCode returns without fetching.
     */
    public ChatCourseInfo courseInfo;

    /**
     * Group currently shown, set by updateGroupUi; the no-disturb, silent, QR-code and
     * clear-record handlers all read it, so most of them assume a group has been set first.
     */
    public EMGroup currentGroup;
    public GroupHeaderListener listener;
    public Context context;
    public ConversationDao groupManager;
    public ContactManager contactManager;
    /**
     * Account uid read once in initialize and compared with the group owner and admins to decide
     * which rows the user may see.
     */
    public String currentUid;
    public boolean isClassGroup;
    /**
     * Set to true only by the silent dialog's confirm button; the dismiss listener reads it to
     * tell a confirmed unsilence from a cancelled one.
     */
    public boolean silentConfirmed = false;
    /**
     * Handler bound to the looper of the thread that built the view, used only to resend the
     * silent command after a delay.
     */
    public Handler handler = new Handler();
    public ChatGroupPublicBean groupPublicBean;
    /**
     * Becomes true on the first setTvGroupPublicContent call, even with a null bean; until then a
     * tap on the announcement row shows a loading toast instead of calling the listener.
     */
    public boolean groupPublicLoaded = false;

    /**
     * Callbacks the hosting screen implements for actions this header does not handle itself;
     * every call site checks for a null listener first, so a missing listener turns these taps
     * into no-ops.
     */
    public interface GroupHeaderListener {
        void onAddMember();

        void onSearch();

        void onGroupNameClick(EMGroup group);

        void onHistoryFile();

        void onGroupManage();

        void onReport();

        void onGroupPublicClick(ChatGroupPublicBean groupPublic);

        void onAssociateCourse();

        void onGroupQRCodeRefresh();

        void onOneKeyGroup();
    }

    public ConversationGroupHeader(Context context) {
        super(context);
        initialize(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ConversationGroupHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * All three constructors run this setup, so the view is usable however it is inflated or
     * created in code.
     */
    public void initialize(Context context) {
        this.context = context;
        groupManager = ConversationDao.getInstance(this.context);
        contactManager = ContactManager.getInstance(this.context);
        // Inflated with a null parent and then added with explicit MATCH_PARENT width and
        // WRAP_CONTENT height, because with a null parent the layout parameters on the XML root
        // are not applied.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_conversation_group_header, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, params);
        bindViews(rootView);
        // Assumes an account is present at construction time; the uid is not refreshed if the
        // account changes later.
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    /**
     * Looks up the row views and attaches this object as their listener. Views guarded by null
     * checks below may be absent from the layout; the others are used without checks and must
     * exist.
     */
    public void bindViews(View view) {
        searchBar = (SearchBar) view.findViewById(R.id.searchBar);

        groupNameLayout = (RelativeLayout) view.findViewById(R.id.rlGroupName);
        groupNameView = (TextView) view.findViewById(R.id.tvGroupName);

        groupPublicLayout = (LinearLayout) view.findViewById(R.id.llGroupPublic);
        groupPublicContentView = (TextView) view.findViewById(R.id.tvGroupPublicContent);
        groupPublicLayout.setOnClickListener(this);

        qrCodeLayout = (RelativeLayout) view.findViewById(R.id.rlGroupQRCode);
        qrCodeTextView = (TextView) view.findViewById(R.id.tvQRCodeText);
        qrCodeTextView.setOnClickListener(this);

        qrCodeSwitch = (SwitchButton) view.findViewById(R.id.cbGroupQRCode);
        addMemberLayout = (ViewGroup) view.findViewById(R.id.rlAddMember);
        noDisturbLayout = (RelativeLayout) view.findViewById(R.id.rlNoDisturbing);
        noDisturbSwitch = (SwitchButton) view.findViewById(R.id.cbNoDisturbing);
        clearRecordView = (TextView) view.findViewById(R.id.tvClearChatRecord);
        actionHistoryView = (TextView) view.findViewById(R.id.tvActionHistory);

        groupMemberLayout = (ViewGroup) view.findViewById(R.id.rlGroupMember);
        actionHistoryLayout = (ViewGroup) view.findViewById(R.id.vgActionHistory);
        clearRecordLayout = (ViewGroup) view.findViewById(R.id.vgClearChatRecord);
        historyFileView = (TextView) view.findViewById(R.id.tvHistoryFile);
        searchRecordLayout = (ViewGroup) view.findViewById(R.id.vgSearchChatRecord);

        memberLabelView = (TextView) view.findViewById(R.id.tvMemberLable);
        memberCountView = (TextView) view.findViewById(R.id.tvGroupMemberCount);

        groupManageLayout = (ViewGroup) view.findViewById(R.id.vgGroupManage);
        groupManageView = (TextView) view.findViewById(R.id.tvGroupManage);
        reportLayout = (ViewGroup) view.findViewById(R.id.vgReport);
        reportView = (TextView) view.findViewById(R.id.tvReport);
        reportView.setOnClickListener(this);

        noDisturbSwitch.setOnCheckedChangeListener(this);
        clearRecordView.setOnClickListener(this);

        actionHistoryView.setOnClickListener(this);
        // The activity-history row and the search bar start hidden and are shown only by
        // updateGroupUi, so their click handlers run only once currentGroup is set.
        actionHistoryView.setVisibility(View.GONE);

        // These two lookups search this header through ViewHelper instead of the passed view; the
        // result is the same because rootView is this header's child.
        silentLayout = (RelativeLayout) ViewHelper.findView(this, R.id.rlSilent);
        silentSwitch = (SwitchButton) ViewHelper.findView(this, R.id.cbSilent);
        silentSwitch.setOnCheckedChangeListener(this);

        addMemberLayout.setOnClickListener(this);
        searchBar.setVisibility(View.GONE);
        searchBar.setOnClickListener(this);

        associateCourseLayout = (ViewGroup) view.findViewById(R.id.vgAssociateCourse);
        associateCourseView = (TextView) view.findViewById(R.id.tvAssociateCourse);

        oneKeyGroupLayout = (ViewGroup) view.findViewById(R.id.vgOneKeyGroup);
        this.oneKeyGroupView = (TextView) view.findViewById(R.id.tvOneKeyGroup);


        labGroupNameView = (TextView) view.findViewById(R.id.tvLabGroupName);
        labGroupQRCodeView = (TextView) view.findViewById(R.id.tvLabGroupQRCode);
        qrcodeArrowView = (TextView) view.findViewById(R.id.tv_qrcode_arrow);

        if (associateCourseView != null) {
            associateCourseView.setOnClickListener(this);
        }
        if (oneKeyGroupView != null) {
            oneKeyGroupView.setOnClickListener(this);
        }
        if (searchRecordLayout != null) {
            searchRecordLayout.setOnClickListener(this);
        }
        if (historyFileView != null) {
            historyFileView.setOnClickListener(this);
        }
        if (groupManageView != null) {
            groupManageView.setOnClickListener(this);
        }
        // Placeholder text for the search bar, which opens member search through
        // listener.onSearch.
        searchBar.setSearchText(getResources().getString(R.string.pcenter_wechat_search_member));
    }

    public void setChatCourseInfo(ChatCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    /**
     * Shows a group with QR flag 1; setGroup lets the caller choose the flag that loadGroupQRCode
     * forwards to the invite-code URL.
     */
    public void setGroupData(EMGroup group) {
        if (group == null) {
            return;
        }
        updateGroupUi(group, 1);
    }

    public void setGroupInfoHeaderListener(GroupHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the announcement bean for later clicks and shows its content; a null bean or empty
     * content hides the text view.
     */
    public void setTvGroupPublicContent(ChatGroupPublicBean groupPublicBean){
        groupPublicLoaded = true;
        this.groupPublicBean = groupPublicBean;
        if (groupPublicContentView != null){
            String tvGroupPublicContent = "";
            if (groupPublicBean != null){
                tvGroupPublicContent = groupPublicBean.getContent();
            }
            if (TextUtils.isEmpty(tvGroupPublicContent)){
                tvGroupPublicContent = "";
            }
            groupPublicContentView.setText(tvGroupPublicContent);
            groupPublicContentView.setVisibility(TextUtils.isEmpty(tvGroupPublicContent) ? GONE : VISIBLE);
        }
    }

    /**
     * Rebuilds the header for one group. It marks the header as loaded and checks the user's role,
     * then sets the name and the class labels, then no-disturb, then member, course and one-key
     * rows, and finally the QR-code section. The QR-code section may start network requests.
     * showGroupQR is passed through to loadGroupQRCode unchanged.
     */
    private void updateGroupUi(EMGroup group, int showGroupQR) {
        if (group == null) {
            return;
        }
        searchBar.setVisibility(View.VISIBLE);
        groupMemberLayout.setVisibility(View.VISIBLE);
        actionHistoryView.setVisibility(View.VISIBLE);
        noDisturbSwitch.setVisibility(View.VISIBLE);
        // Stored before any role check, so the click handlers and the callbacks of requests
        // started below all see this group.
        currentGroup = group;
        silentLayout.setVisibility(GONE);
        if (groupManageLayout != null) {
            groupManageLayout.setVisibility(GONE);
        }
        // Owners and admins get a tappable group name with a right arrow and the manage row.
        // Everyone else gets the name with no drawable and no click listener set here.
        if (currentGroup.getOwner().equals(currentUid) || ChatManager.isAdmin(currentGroup, currentUid)) {
            // This only ever checks the switch. The listener is detached around it, so displaying
            // the header does not run toggleSilentMode.
            if (ChatManager.isSilent(group)) {
                silentSwitch.setOnCheckedChangeListener(null);
                silentSwitch.setChecked(true);
                silentSwitch.setOnCheckedChangeListener(this);
            }
            if (groupManageLayout != null) {
                groupManageLayout.setVisibility(VISIBLE);
            }
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_right_arrow), null);
            groupNameView.setCompoundDrawablePadding(DensityUtils.dp2px(context, 6));
            groupNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupNameClick(group);
                    }
                }
            });
        } else {
            groupNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Class groups relabel the name, invite-code, history and manage rows with class wording.
        // A user for whom isAdmin (assistant check) is true also loses the history row.
        isClassGroup = ConversationDao.isClassGroup(group);
        if (isClassGroup) {
            labGroupNameView.setText("班级名称");
            labGroupQRCodeView.setText("班级邀请码");
            historyFileView.setText("课堂活动");
            groupManageView.setText("班级管理");
            if(isAdmin(group)){
                historyFileView.setVisibility(GONE);
            }
        }

        // Unnamed class groups use the course name when courseInfo is set; other unnamed groups
        // get a fixed placeholder. Any exception from the name lookup is only printed, which
        // leaves the previous text in place.
        try {
            if (isClassGroup && courseInfo != null) {
                groupNameView.setText(ChatManager.isUnnamed(group) ? courseInfo.getCoursename() : group.getGroupName());
            } else {
                groupNameView.setText(ChatManager.isUnnamed(group) ? "未命名" : group.getGroupName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The switch reflects whether this group's id is in the stored no-disturb list. Listeners
        // stay attached here, so changing the checked state also runs onCheckedChanged and
        // re-saves the list.
        List<String> nodisturbs = NoDisturbGroupStore.getGroupIds();
        if (nodisturbs != null && nodisturbs.contains(group.getGroupId())) {
            noDisturbSwitch.setChecked(true);
        } else {
            noDisturbSwitch.setChecked(false);
        }
        // A group held in conversation folder 1002 keeps its current switch state but the switch
        // no longer responds to taps.
        if (ConversationFolderManager.getInstance(context).contains(group.getGroupId(), 1002)) {
            noDisturbSwitch.setClickable(false);
        }

        // Add-member is shown for any non-default group, except that class groups show it only to
        // owners and admins. This method never hides the row.
        boolean isDefChatGroup = ConversationDao.isDefaultGroup(group);
        if (!isDefChatGroup) {
            if (!isClassGroup || group.getOwner().equals(currentUid) || ChatManager.isAdmin(group, currentUid)) {
                addMemberLayout.setVisibility(View.VISIBLE);
            }
        }

        if (isClassGroup) {
            if (group.getOwner().equals(currentUid) || ChatManager.isAdmin(group, currentUid)) {
                if (associateCourseLayout != null) {
                    associateCourseLayout.setVisibility(VISIBLE);
                }
            }
        }
        // The one-key row needs both ConversationDao.canOneKeyGroup and ownership; being an admin
        // is not enough.
        if (ConversationDao.canOneKeyGroup(group)) {
            if (group.getOwner().equals(currentUid)) {
                if (oneKeyGroupLayout != null) {
                    oneKeyGroupLayout.setVisibility(VISIBLE);
                }
            }
        }

        // QR-code section. Default groups hide it. Owners and admins get the switch, and if the
        // group's description enables the QR code, the code is loaded: class groups show an arrow
        // and fetch the class invite code, other groups fetch the group invite code. Other members
        // see the group code read-only when it is enabled, and class members never see the
        // section.
        if (isDefChatGroup) {
            qrCodeLayout.setVisibility(View.GONE);
        } else {
            if (group.getOwner().equals(currentUid) || ChatManager.isAdmin(group, currentUid)) {
                // The checked listener is attached only on this branch, so for other users the QR
                // switch never triggers a fetch or a disable.
                qrCodeSwitch.setOnCheckedChangeListener(this);
                qrCodeSwitch.setVisibility(View.VISIBLE);
                if (ChatManager.isShowQRCode(group)) {
                    if (isClassGroup) {
                        qrCodeSwitch.setVisibility(GONE);
                        qrcodeArrowView.setVisibility(VISIBLE);
                        loadClassInviteCode();
                    } else {
                        loadGroupQRCode(group, showGroupQR);
                    }
                }
            } else {
                qrCodeSwitch.setVisibility(GONE);
                if (ChatManager.isShowQRCode(group)) {
                    if(isClassGroup){
                        qrCodeLayout.setVisibility(GONE);
                    }else{
                        loadGroupQRCode(group, showGroupQR);
                        qrCodeLayout.setVisibility(View.VISIBLE);
                    }
                }else {
                    qrCodeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Opens chat-record search filtered by member; the conversation id extra is null when no group
     * has been set.
     */
    private void openChatRecordSearch() {
        Intent intent = new Intent(getContext(), ChatRecordSearchActivity.class);
        String conversationId = currentGroup != null ? currentGroup.getGroupId() : null;
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("searchByMember", true);
        getContext().startActivity(intent);
    }

    /**
     * One handler for the three switches. No-disturb persists at once, silent goes through
     * toggleSilentMode, and the QR switch fetches or disables the invite code on the server.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == noDisturbSwitch) {
            if (currentGroup != null) {
                // The stored list and NoDisturbGroupStore are updated together, and the whole list
                // is then saved and synced. Adding skips a duplicate id; removing an absent id
                // changes nothing.
                List<String> nodisturbs = NoDisturbGroupStore.getGroupIds();
                if (nodisturbs == null) {
                    nodisturbs = new ArrayList<>();
                }
                String groupId = currentGroup.getGroupId();
                if (noDisturbSwitch.isChecked()) {
                    if (!nodisturbs.contains(groupId)) {
                        nodisturbs.add(groupId);
                        NoDisturbGroupStore.add(groupId);
                    }
                } else {
                    nodisturbs.remove(groupId);
                    NoDisturbGroupStore.remove(groupId);
                }
                NoDisturbGroupStore.save(nodisturbs);
                // The sync is keyed by the Hyphenate client's current user, not by currentUid
                // taken from AccountManager.
                String uid = EMClient.getInstance().getCurrentUser();
                ContactEventListener.saveNoDisturbGroups(getContext(), nodisturbs, uid);
            }
        } else if (buttonView == silentSwitch) {
            toggleSilentMode();
        } else if (buttonView == qrCodeSwitch) {
            // Checking the switch requests a fresh code with QR flag 0. Unchecking hides the code
            // text at once and disables the code on the server; disableGroupQRCode restores both
            // if that fails.
            if (qrCodeSwitch.isChecked()) {
                loadGroupQRCode(currentGroup, 0);
            } else {
                qrCodeTextView.setVisibility(View.GONE);
                disableGroupQRCode();
            }
        }
    }

    /**
     * Handles row taps. Taps that CommonUtils.isFastClick(300) flags as too quick are dropped
     * before any dispatch.
     */
    @Override
    public void onClick(View v) {

        if (CommonUtils.isFastClick(300)) {
            return;
        }
        if (v == clearRecordView) {
            showClearRecordDialog();
        } else if (v == searchBar) {
            if (this.listener != null) {
                listener.onSearch();
            }
        } else if (v == qrCodeTextView) {
            shareInviteCode();
        } else if (v == addMemberLayout) {
            if (this.listener != null) {
                listener.onAddMember();
            }
        } else if (v == actionHistoryView) {
            // Opens the group's activity-history page in the in-app web viewer; the URL is built
            // from the group id and the value 3.
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getActionHistoryUrl(currentGroup.getGroupId(), 3));
            params.setUseClientTool(1);
            params.setTitle("活动历史");
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (v == qrCodeSwitch) {
            onCheckedChanged(qrCodeSwitch, qrCodeSwitch.isChecked());
        } else if (v == searchRecordLayout) {
            openChatRecordSearch();
        } else if (v == historyFileView) {
            if (this.listener != null) {
                this.listener.onHistoryFile();
            }
        } else if (v == groupManageView) {
            if (this.listener != null) {
                this.listener.onGroupManage();
            }
        } else if (v == associateCourseView) {
            if (this.listener != null) {
                this.listener.onAssociateCourse();
            }
        } else if (v == oneKeyGroupView) {
            if (this.listener != null) {
                this.listener.onOneKeyGroup();
            }
        } else if (v == reportView) {
            if (this.listener != null) {
                this.listener.onReport();
            }
        } else if (v == groupPublicLayout) {
            // Blocks the announcement callback until setTvGroupPublicContent has run, so the
            // listener never receives a bean that has not been loaded yet.
            if (!groupPublicLoaded){
                ToastUtils.show(getContext(), getContext().getString(R.string.pcenter_wechat_group_toast_public_loading));
                return;
            }
            if (this.listener != null) {
                this.listener.onGroupPublicClick(groupPublicBean);
            }
        }
    }

    /**
     * Asks the server to close the current invite code. If inviteCodeInfo is null it returns at
     * once, leaving the switch unchecked and the code hidden. The request runs on a background
     * task and its result is observed on the context, which must be a LifecycleOwner or the cast
     * throws.
     */
    private void disableGroupQRCode() {
        if (inviteCodeInfo == null) {
            return;
        }
        String url = ApiUrls.getCloseInviteCodeUrl(this.currentGroup.getGroupId(), inviteCodeInfo.getInviteCode(), 1000);
        // Returns null when the response is empty, unparseable or the request throws, and
        // onComplete handles that null as a failure.
        TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
            @Override
            public TData<ImInviteCodeInfo> doInBackground() {
                TData<ImInviteCodeInfo> result = null;
                try {
                    String content = HttpClient2.get(url);
                    if (!TextUtils.isEmpty(content)) {
                        result = GsonProvider.getGson().fromJson(content,
                                new TypeToken<TData<ImInviteCodeInfo>>() {
                                }.getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }
        }).observe((LifecycleOwner) context, new TaskCallback<TData<ImInviteCodeInfo>>() {

            // Only result 1 counts as closed: the switch stays off and the showQRCode flag in the
            // description is saved as 0. A null result or any other result re-checks the switch
            // without firing its listener, shows the code again, and shows the server message or a
            // fixed fallback.
            @Override
            public void onComplete(TData<ImInviteCodeInfo> t) {
                if (t == null) {
                    setGroupQRCode(true);
                    qrCodeTextView.setVisibility(View.VISIBLE);
                    ToastUtils.show(context, "关闭群二维码失败");
                } else {
                    if (t.getResult() == 1) {
                        setGroupQRCode(false);
                        qrCodeTextView.setVisibility(View.GONE);
                        updateQRCodeSetting();
                    } else {
                        setGroupQRCode(true);
                        qrCodeTextView.setVisibility(View.VISIBLE);
                        String msg = t.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "关闭群二维码失败";
                        }
                        ToastUtils.show(context, msg);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A task error also restores the switch and the code and shows the throwable's
                // message.
                setGroupQRCode(true);
                qrCodeTextView.setVisibility(View.VISIBLE);
                ToastUtils.show(context, e.getMessage());
            }
        });
    }

    /**
     * Clears local history and then stores a tip message stamped with the old last message's time,
     * so the tip takes the place of the cleared messages in order. If there was no last message,
     * the current time is used. The confirmation toast appears even when there is no group or no
     * conversation.
     */
    private void clearChatRecords() {
        String conversationId = currentGroup != null ? currentGroup.getGroupId() : null;
        if (!TextUtils.isEmpty(conversationId)) {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversationId);
            if (emConversation != null) {
                if (currentGroup != null) {
                    EMMessage lastMessage = emConversation.getLastMessage();
                    long currentTimeStamp = System.currentTimeMillis();
                    long lastMsgTimeStamp = lastMessage != null ? lastMessage.getMsgTime() : currentTimeStamp;
                    ChatManager.clearConversation(getContext(), conversationId);
                    EMMessage msg = ChatMessageUtils.createTipMessage();
                    msg.setMsgTime(lastMsgTimeStamp);
                    msg.setFrom(AccountManager.getInstance().getAccount().getUid());
                    msg.setTo(conversationId);
                    ChatManager.saveMessage(msg);
                } else {
                    ChatManager.clearConversation(getContext(), conversationId);
                }
            }
        }
        ToastUtils.show(getContext(), "聊天记录已清空");
    }

    /**
     * Invite code shared by both flows. loadGroupQRCode fills it from the server and
     * loadClassInviteCode builds it from the class response; disableGroupQRCode and
     * shareInviteCode need it to be non-null.
     */
    public ImInviteCodeInfo inviteCodeInfo;
    /**
     * Last class invite-code response; shareInviteCode copies its id, code and invite URL into the
     * forwarded class attachment.
     */
    public CourseQrCode courseQrCode;

    /**
     * Fetches the group's invite code and updates the switch and code text from the reply. The URL
     * carries the group title, up to four member avatars and showGroupQR. A JSONException thrown
     * while building the URL is only printed, and no request is sent.
     */
    private void loadGroupQRCode(final EMGroup group, final int showGroupQR) {
        // Admins are added to the candidate list first and members after them. Ids with no contact
        // record, or whose lookup throws, are skipped. Example: admins [a] and members [b,c,d,e,f]
        // with b unknown give the avatars of a, c, d and e, and the loop stops at four.
        List<String> allFaces = new ArrayList<>(group.getAdminList());
        allFaces.addAll(group.getMembers());
        List<String> faces = new ArrayList<>();
        for (String s : allFaces) {
            ContactPersonInfo contactPersonInfo = null;
            try {
                contactPersonInfo = contactManager.getPersonInfo(s);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (contactPersonInfo == null) {
                continue;
            } else {
                faces.add(contactPersonInfo.getPic());
            }
            if (faces.size() == 4) {
                break;
            }
        }
        try {
            String title = groupManager.getGroupName(group);
            final String url = ApiUrls.getInviteCodeUrl(group.getGroupId(), title, faces, showGroupQR);
            TaskExecutor.getInstance().execute(new BackgroundTask<TData<ImInviteCodeInfo>>() {
                @Override
                public TData<ImInviteCodeInfo> doInBackground() {
                    TData<ImInviteCodeInfo> result = null;
                    try {
                        String content = HttpClient2.get(url);
                        if (!TextUtils.isEmpty(content)) {
                            result = GsonProvider.getGson().fromJson(content,
                                    new TypeToken<TData<ImInviteCodeInfo>>() {
                                    }.getType());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            }).observe((LifecycleOwner)context, new TaskCallback<TData<ImInviteCodeInfo>>() {

                @Override
                public void onComplete(TData<ImInviteCodeInfo> t) {
                    if (t == null) {
                        setGroupQRCode(false);
                        qrCodeTextView.setVisibility(View.GONE);
                        ToastUtils.show(context, "获取群二维码失败");
                    } else {
                        // Traced cases. Result 1 with expire 0 checks the switch, shows the code
                        // and saves showQRCode 1. Result 1 with expire 1 unchecks the switch,
                        // hides the code and saves showQRCode 0 without a toast. Any other result,
                        // or result 1 with any other expire value, unchecks the switch and shows
                        // the error message or the fallback.
                        int showQRCode = 0;
                        if (t.getResult() == 1) {
                            inviteCodeInfo = t.getData();
                            showQRCode = inviteCodeInfo.getExpire();
                            // Returning here skips the unchecking below, so the switch stays
                            // checked only on this path.
                            if (showQRCode == 0) {
                                setGroupQRCode(true);
                                qrCodeTextView.setText(inviteCodeInfo.getInviteCode());
                                qrCodeTextView.setVisibility(View.VISIBLE);
                                updateQRCodeSetting();
                                return;
                            }
                        }
                        setGroupQRCode(false);
                        qrCodeTextView.setVisibility(View.GONE);
                        if (showQRCode == 1) {
                            updateQRCodeSetting();
                        } else {
                            String msg = t.getErrorMsg();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "获取群二维码失败";
                            }
                            ToastUtils.show(context, msg);
                        }
                    }
                }

                // A failed task leaves the switch unchecked and the code hidden.
                @Override
                public void onError(Throwable e) {
                    setGroupQRCode(false);
                    qrCodeTextView.setVisibility(View.GONE);
                    ToastUtils.show(context, e.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the class invite code for courseInfo's class id through Retrofit, with a converter
     * that reads the first element of the response's data array. On a successful, non-null reply
     * it rebuilds inviteCodeInfo from the QR URL and the code, then shows the code. Failures and
     * empty replies change nothing in the view.
     */
    private void loadClassInviteCode() {
        if (courseInfo == null) {
            return;
        }
        final String url = String.format(DomainRouter.BASE_URL + "gas/clsInviteCode?clazzid=%s&fields=id,clazzId,inviteCode,cls2DBCUrl",
                courseInfo.getClassid());
        ApiClient.builder()
                .converter(new ResponseConverter<CourseQrCode>() {
                    @Override
                    public CourseQrCode convert(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseCourseQrCode(json);
                    }
                })
                .baseUrl(DomainRouter.BASE_URL)
                .create(ClassQrCodeApi.class)
                .getClassInviteCode(url)
                .enqueue(new Callback<CourseQrCode>() {
                    @Override
                    public void onResponse(Call<CourseQrCode> call, Response<CourseQrCode> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            courseQrCode = response.body();
                            inviteCodeInfo = new ImInviteCodeInfo();
                            inviteCodeInfo.setCode2Url(courseQrCode.getCls2dbcurl());
                            inviteCodeInfo.setInviteCode(courseQrCode.getInvitecode());
                            qrCodeTextView.setText(inviteCodeInfo.getInviteCode());
                            qrCodeTextView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<CourseQrCode> call, Throwable t) {

                    }
                });
    }

    /**
     * Returns the first item of the top-level data array as a CourseQrCode. A blank body, text
     * that is not a JSON object, or a missing or empty data array all give null.
     */
    private CourseQrCode parseCourseQrCode(String json) {
        if (StringUtils.isBlank(json)) return null;
        CourseQrCode qrCode = null;
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                qrCode = GsonProvider.getGson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return qrCode;
    }

    /**
     * Asks for confirmation before clearing; only the positive button clears, and the negative
     * button just closes the dialog.
     */
    private void showClearRecordDialog() {
        ConfirmDialog customerDialog = new ConfirmDialog(context);
        customerDialog.setMessage(R.string.comment_clear_message);
        customerDialog.setPositiveButton(R.string.common_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearChatRecords();
            }
        });
        customerDialog.setNegativeButton(R.string.cancel, null);
        customerDialog.show();
    }


    /**
     * Changes the QR switch without running onCheckedChanged, so setting it from a server reply
     * does not trigger another fetch or disable.
     */
    private void setGroupQRCode(boolean value) {
        qrCodeSwitch.setOnCheckedChangeListener(null);
        qrCodeSwitch.setChecked(value);
        qrCodeSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Saves the switch state into the group description's showQRCode key, but only when it differs
     * from what ChatManager.isShowQRCode reads. Other keys in the description are kept. An empty
     * or non-JSON description is replaced by a new object that holds only this key.
     */
    private void updateQRCodeSetting() {
        if (ChatManager.isShowQRCode(currentGroup) == qrCodeSwitch.isChecked()) {
            return;
        }

        JSONObject desObject = null;
        String groupDescription = currentGroup.getDescription();
        if (!TextUtils.isEmpty(groupDescription)) {
            try {
                desObject = new JSONObject(groupDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (desObject == null) {
            desObject = new JSONObject();
        }
        try {
            if (qrCodeSwitch.isChecked()) {
                desObject.put("showQRCode", 1);
            } else {
                desObject.put("showQRCode", 0);
            }
            saveDescription(currentGroup.getGroupId(), desObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this checks assistant status through ChatManager.isAssistant for the
     * logged-in account; it is used only to hide the class history row.
     */
    private boolean isAdmin(EMGroup group) {
        if (group == null) {
            return false;
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        return ChatManager.isAssistant(group, uid);
    }

    /**
     * Shows a share dialog for the loaded invite code, with a toast instead when none is loaded.
     * Forwarding sends a class attachment (source type 44) for class groups and a group attachment
     * (source type 23) for other groups.
     */
    private void shareInviteCode() {
        if (inviteCodeInfo == null) {
            ToastUtils.show(context, "获取群二维码失败");
            return;
        }
        final boolean isClass = ConversationDao.isClassGroup(currentGroup);
        ClassShareDialog classShareDialog;
        if (isClass) {
            classShareDialog = new ClassShareDialog(getContext());
        } else {
            classShareDialog = new GroupShareDialog(getContext());
        }
        classShareDialog.bind(inviteCodeInfo, new ClassShareDialog.ShareListener() {
            @Override
            public void onForward() {
                if (isClass) {
                    SourceData sourceData = new SourceData();
                    sourceData.setSourceType(44);
                    AttClassQRCodeInfo attClassQRCodeInfo = new AttClassQRCodeInfo();
                    // With no class response or no course info, the matching attachment fields are
                    // simply left unset, and the attachment is forwarded anyway.
                    if (courseQrCode != null) {
                        attClassQRCodeInfo.setClazzId(courseQrCode.getId());
                        attClassQRCodeInfo.setInvitecode(courseQrCode.getInvitecode());
                        attClassQRCodeInfo.setUrl(ApiUrls.getClassInviteUrl(courseQrCode.getInvitecode()));
                    }
                    if (courseInfo != null) {
                        attClassQRCodeInfo.setCourseId(courseInfo.courseid);
                        attClassQRCodeInfo.setCourseLogo(courseInfo.getImageUrl());
                        attClassQRCodeInfo.setCourseName(courseInfo.coursename);
                        attClassQRCodeInfo.setCourseTeacher(courseInfo.teacherfactor);
                    }
                    sourceData.setAttClassQRCodeInfo(attClassQRCodeInfo);
                    SourceShareHelper.forward(context, sourceData);
                } else {
                    AttChatGroup attChatGroup = new AttChatGroup();
                    attChatGroup.setGroupId(currentGroup.getGroupId());
                    attChatGroup.setGroupName(groupManager.getGroupName(currentGroup));
                    attChatGroup.setInviteCode(inviteCodeInfo.getInviteCode());
                    // The cast assumes getGroupPics returns an ArrayList, such as the list passed
                    // in; any other List type would throw here.
                    attChatGroup.setListPic((ArrayList<String>) groupManager.getGroupPics(currentGroup, new ArrayList<String>()));
                    SourceData sourceData = new SourceData();
                    sourceData.setSourceType(23);
                    sourceData.setAttChatGroup(attChatGroup);
                    SourceShareHelper.forward(context, sourceData);
                }
            }
        });
        classShareDialog.show();
    }

    public void setGroup(EMGroup group, int showGroupQR) {
        if (group == null) {
            return;
        }
        updateGroupUi(group, showGroupQR);
    }

    /**
     * Checking the switch writes silent 1 to the description, saves it and posts
     * GroupSilentChangedEvent right away. Unchecking writes nothing yet and asks for confirmation
     * in showSilentDialog. An empty or non-JSON description starts from an empty object.
     */
    private void toggleSilentMode() {
        JSONObject desObject = null;
        String groupDescription = currentGroup.getDescription();
        if (!TextUtils.isEmpty(groupDescription)) {
            try {
                desObject = new JSONObject(groupDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (desObject == null) {
            desObject = new JSONObject();
        }

        try {
            if (!silentSwitch.isChecked()) {
                showSilentDialog(desObject);
            } else {
                desObject.put("silent", 1);
                saveDescription(currentGroup.getGroupId(), desObject);
                EventBus.getDefault().post(new GroupSilentChangedEvent(currentGroup.getGroupId(), silentSwitch.isChecked()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 显示禁言对话框
    private void showSilentDialog(final JSONObject desObject) {
        // Reset on every opening, so the result of an earlier dialog cannot count as confirmation
        // for this one.
        silentConfirmed = false;

        ConfirmDialog silentDialog = new ConfirmDialog(getContext());
        silentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal without confirmation, including cancel or back, checks the switch
                // again. The silent listener is still attached, so this runs toggleSilentMode and
                // saves silent 1 again.
                if (!silentConfirmed) {
                    silentSwitch.setChecked(true);
                }
            }
        });
        silentDialog.setMessage(R.string.message_chat_talk).setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Saves silent 0 and posts the event with the switch's current unchecked
                    // state, then marks the dialog as confirmed so dismissing it leaves the switch
                    // off.
                    desObject.put("silent", 0);
                    saveDescription(currentGroup.getGroupId(), desObject);
                    EventBus.getDefault().post(new GroupSilentChangedEvent(currentGroup.getGroupId(), silentSwitch.isChecked()));
                    silentConfirmed = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Writes the description through ConversationDao and, when the callback reports success,
     * broadcasts a silent command. The command always carries the silent switch's current state,
     * including when the save came from updateQRCodeSetting. The callback result is cast to
     * Boolean, so it must not be null.
     */
    private void saveDescription(final String groupId, final JSONObject desObject) {
        groupManager.updateDescription(groupId, desObject, new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                boolean success = (Boolean) result;
                if (success) {
                    sendSilentCommand(groupId, silentSwitch.isChecked() ? 1 : 0);
                }
            }
        });
    }

    /**
     * Sends a group CMD message with action silentTalk and a silent attribute of 1 or 0 to the
     * group.
     */
    private void sendSilentCommand(final String groupId, int isSilent) {
        final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new EMCmdMessageBody("silentTalk"));
        message.setTo(groupId);
        message.setAttribute("silent", isSilent);
        // The same message object is sent again after 100 ms through the handler, so receivers may
        // get the command twice.
        EMClient.getInstance().chatManager().sendMessage(message);

        // repeat one more time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EMClient.getInstance().chatManager().sendMessage(message);
            }
        }, 100);
    }

    /**
     * Lets the host hide the one-key row after updateGroupUi has shown it; it has no effect if the
     * layout has no such row.
     */
    public void hideOneKeyGroup() {
        if (oneKeyGroupLayout != null) {
            oneKeyGroupLayout.setVisibility(View.GONE);
        }
    }
}
