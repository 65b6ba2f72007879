/*
 * A settings screen where the signed-in user turns several notification options on or off. The
 * new-message switch goes through ChatManager offline push and is then saved locally. The
 * notice-detail and wx notice switches are sent to the server through NoticeRemindApi, some after
 * a confirmation sheet. The notice-dialog switch is only saved locally and shows or hides the
 * popup-type view. Initial switch positions come from static flags in NoticeSettingsStore.
 * Switches are reverted without re-entering their handlers by detaching the listener, setting the
 * state, then reattaching it.
 */
package com.elnoren.mobile.main.branch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.WXNoticeResult;
import com.elnoren.mobile.notify.widget.NoticePopupRemindType;
import com.elnoren.study.account.AccountManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.base.ui.BaseActivity;
import app.media.upload.ChatManager;
import app.mine.person.NoticeRemindApi;
import app.mine.person.NoticeSettingsStore;
import core.app.mobile.widget.sheet.ActionSheetDialog;
import common.async.AsyncCallback;
import app.base.util.ActivityUtils;
import app.base.util.StringUtils;
import app.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class MessageSettingActivity extends BaseActivity {

    /**
     * Set to this in onCreate before initViews. Async callbacks use it for toasts and the
     * ActivityUtils.isDestroyed check.
     */
    public Activity activity;
    public CToolbar toolbar;
    public SwitchButton newMsgSwitch, noticeDetailSwitch, noticeDialogSwitch, wxNoticeSwitch;
    public NoticePopupRemindType noticePopupType;
    public NoticeRemindApi noticeRemindApi;
    public View noticeManageView, wxNoticeView;
    public NBSTraceUnit traceUnit;

    /**
     * 新消息通知开启或关闭设置
     */
    public CompoundButton.OnCheckedChangeListener newMsgListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // A rapid second toggle is undone: the listener is removed so the revert does not call
            // this method again and start another push request.
            if (CommonUtils.isFastClick()) {
                newMsgSwitch.setOnCheckedChangeListener(null);
                newMsgSwitch.setChecked(!isChecked);
                newMsgSwitch.setOnCheckedChangeListener(this);
                return;
            }
            // The local flag is saved only after the push call reports success, so the stored flag
            // keeps matching the push state.
            ChatManager.setOfflinePush(isChecked, new AsyncCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // The callback result is cast to Boolean. On false the switch is reset from
                    // the still-unchanged newMsgFlag, but only while the screen is alive.
                    if (((Boolean) result).booleanValue() != true) {
                        if (ActivityUtils.isDestroyed(activity)) return;
                        refreshNewMsgSwitchSilently();
                        ToastUtils.show(activity, "操作失败，请重试");
                        return;
                    }
                    saveNewMsgSetting(isChecked);
                }
            });
        }
    };
    /**
     * 微信通知开启或关闭设置
     */
    public CompoundButton.OnCheckedChangeListener wxNoticeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            if (isChecked) {
                showWxOpenDialog(isChecked);
            } else {
                showWxCloseDialog(isChecked);
            }
        }
    };

    /**
     * 通知管理点击后打开应用设置
     */
    @NBSInstrumented
    public class NoticeManageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (v == noticeManageView) {
                openAppSettings();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Opens the system app-details settings page for this package. The NEW_TASK flag starts it in
     * its own task.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI is built from getPackageName(), so the page shown is always this app's
        // own entry.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * 新消息通知关闭开启确认框
     */
    private void showDisturbDialog(final boolean checked) {
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(this,buildDisturbItems(),getString(R.string.msg_distub_tip),false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils.isEqual(title, getString(R.string.msg_disturb_open))) {
                    saveNewMsgSetting(checked);
                }
            }

            @Override
            public void onCancel() {
                refreshNewMsgSwitchSilently();
            }
        });
        // All four confirmation sheets attach to the parentView container of this layout.
        dialog.attachTo(findViewById(R.id.parentView));
    }

    /**
     * Notice详情关闭开启确认框
     */
    private void showNoticeCloseDialog(final boolean checked) {
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(this,buildCloseItems(),getString(R.string.msg_notice_tip),false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils.isEqual(title, getString(R.string.msg_notice_close))) {
                    updateNoticeDetail(checked);
                }
            }

            @Override
            public void onCancel() {
                refreshNoticeDetailSwitch();
            }
        });
        dialog.attachTo(findViewById(R.id.parentView));
    }

    /**
     * 微信通知关闭开启确认框
     */
    private void showWxCloseDialog(final boolean checked) {
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(this,buildCloseItems(),getString(R.string.msg_WXNotice_close_tip),false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils.isEqual(title, getString(R.string.msg_notice_close))) {
                    updateWxNoticeState(checked);
                }
            }

            @Override
            public void onCancel() {
                // The listener fired with the new state, so the switch is put back to the opposite
                // value without triggering the listener again.
                setWxSwitchSilently(!checked);
            }
        });
        dialog.attachTo(findViewById(R.id.parentView));
    }

    /**
     * 微信通知开启开启确认框
     */
    private void showWxOpenDialog(final boolean checked) {
        ActionSheetDialog dialog = new ActionSheetDialog();
        dialog.show(this,buildDisturbItems(),getString(R.string.msg_wxNotice_open_tip),false);
        dialog.setActionSheetListener(new ActionSheetDialog.ActionSheetListener() {
            @Override
            public void onItemClick(String title) {
                if (StringUtils.isEqual(title, getString(R.string.msg_disturb_open))) {
                    updateWxNoticeState(checked);
                }
            }

            @Override
            public void onCancel() {
                setWxSwitchSilently(!checked);
            }
        });
        dialog.attachTo(findViewById(R.id.parentView));
    }

    /**
     * Builds a one-entry list with the open title in red. It is used by the new-message and
     * wx-open sheets, whose handlers compare against the same string.
     */
    private List<BottomItem> buildDisturbItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem closeItem = new BottomItem();
        closeItem.setTitle(getString(R.string.msg_disturb_open));
        closeItem.setTextColor(Color.parseColor("#FF3B30"));
        items.add(closeItem);
        return items;
    }

    /**
     * Same as buildDisturbItems but with the close title. It is shared by the notice-detail and
     * wx-close sheets.
     */
    private List<BottomItem> buildCloseItems() {
        List<BottomItem> items = new ArrayList<>();
        BottomItem closeItem = new BottomItem();
        closeItem.setTitle(getString(R.string.msg_notice_close));
        closeItem.setTextColor(Color.parseColor("#FF3B30"));
        items.add(closeItem);
        return items;
    }

    /**
     * Must run after setContentView, since every findViewById here depends on the inflated layout.
     */
    private void initViews() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        newMsgSwitch = (SwitchButton) findViewById(R.id.cbNewMsgTip);
        noticeDetailSwitch = (SwitchButton) findViewById(R.id.cbNoticeDetail);
        noticeDialogSwitch = (SwitchButton) findViewById(R.id.cbNoticeDialog);
        wxNoticeView = findViewById(R.id.rlWXNotice);
        wxNoticeSwitch = (SwitchButton) findViewById(R.id.cbWXNotice);
        noticeManageView = findViewById(R.id.rlNoticeManage);
        noticePopupType = (NoticePopupRemindType) findViewById(R.id.noticePopupType);

        toolbar.setTitle(R.string.new_message_tip);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                // The lambda's toolbar parameter shadows the field, so the outer instance is named
                // explicitly to compare against its left action.
                if (v == MessageSettingActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        // The three local switches are set from stored flags first. loadNoticeData then creates
        // noticeRemindApi, which later update calls need.
        initNewMsgSwitch();
        initNoticeDetailSwitch();
        initNoticeDialogSwitch();
        loadNoticeData();
        noticeManageView.setOnClickListener(new NoticeManageClickListener());
    }

    //微信Notice开关
    private void setWxSwitch(boolean isOpen) {
        // The state is set before the listener is attached, so loading the server value does not
        // open a confirmation sheet. The wx switch gets its listener only here.
        wxNoticeSwitch.setChecked(isOpen);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeListener);
    }

    /**
     * Starts two independent server requests. Each callback updates only its own row.
     */
    private void loadNoticeData() {
        noticeRemindApi = new NoticeRemindApi();
        noticeRemindApi.fetchDisturbSetting(getApplicationContext(), new NoticeRemindApi.RemindResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                handleDisturbResult(result);}
        });
        noticeRemindApi.fetchWxNoticeData(new NoticeRemindApi.RemindResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                handleWxNoticeData(result);}
        });
    }

    private void updateWxNoticeState(final boolean checked) {
        // The server takes 1 for on and 0 for off.
        noticeRemindApi.updateWxRemind(checked ? 1 : 0, new NoticeRemindApi.RemindResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                handleWxStateResponse(result,checked);}
        });
    }

    private void updateNoticeDetail(final boolean checked) {
        // Uses the same 1/0 mapping. The switch is left in its new position until the response
        // arrives.
        noticeRemindApi.updateNoticeDetail(getApplicationContext(), checked ? 1 : 0, new NoticeRemindApi.RemindResultCallback() {
            @Override
            public void onResult(ResponseResult result) {
                handleNoticeDetailResult(result);}
        });
    }

    /**
     * Changes the wx switch state without calling wxNoticeListener, so no dialog or request is
     * triggered.
     */
    private void setWxSwitchSilently(boolean isChecked) {
        wxNoticeSwitch.setOnCheckedChangeListener(null);
        wxNoticeSwitch.setChecked(isChecked);
        wxNoticeSwitch.setOnCheckedChangeListener(wxNoticeListener);
    }

    private void saveNewMsgSetting(final boolean checked) {
        // checked is true, 表示打开消息推送，不免打扰，新消息标志位为0；
        // ckecked is false, 表示关闭消息推送，免打扰，新消息标志位为1；
        NoticeSettingsStore.newMsgFlag = !checked ? 1 : 0;
        // The key is the prefix plus the account uid, so each account keeps its own flag. The
        // store is written before the destroyed check, so the setting persists even if the screen
        // has closed.
        NoticeSettingsStore.saveSetting(activity, NoticeSettingsStore.newMsgKeyPrefix + AccountManager.getInstance().getAccount().getUid(), NoticeSettingsStore.newMsgFlag);

        // Only the toast is skipped when the activity is gone.
        if (ActivityUtils.isDestroyed(activity)) return;
        String tipContent;
        tipContent = checked ? getString(R.string.setting_checkbox_tip_open) :
                getString(R.string.setting_checkbox_tip_close);
        ToastUtils.show(activity, tipContent);
    }

    private void initNewMsgSwitch() {
        // newMsgFlag 0 means on. For example, a flag of 1 saved by turning the switch off shows
        // the switch unchecked here.
        if (NoticeSettingsStore.newMsgFlag == 0) {
            newMsgSwitch.setChecked(true);
        } else {
            newMsgSwitch.setChecked(false);
        }
        // Consumes the editor action when a fast click is detected by returning true. Otherwise it
        // returns false so normal handling continues.
        newMsgSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        // Attached after setChecked so the initial state does not start a push request.
        newMsgSwitch.setOnCheckedChangeListener(newMsgListener);
    }

    private void refreshNewMsgSwitchSilently() {
        newMsgSwitch.setOnCheckedChangeListener(null);
        // Reverts to the last saved flag, which saveNewMsgSetting updates only on success.
        if (NoticeSettingsStore.newMsgFlag == 0) {
            newMsgSwitch.setChecked(true);
        } else {
            newMsgSwitch.setChecked(false);
        }
        newMsgSwitch.setOnCheckedChangeListener(newMsgListener);
    }

    private void refreshNoticeDetailSwitch() {
        noticeDetailSwitch.setOnCheckedChangeListener(null);
        // noticeDetailFlag uses the opposite polarity to the other two flags: 0 means off.
        if (NoticeSettingsStore.noticeDetailFlag == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    private void initNoticeDetailSwitch() {
        // Same mapping as refreshNoticeDetailSwitch (0 means unchecked), but with no listener
        // attached yet.
        if (NoticeSettingsStore.noticeDetailFlag == 0) {
            noticeDetailSwitch.setChecked(false);
        } else {
            noticeDetailSwitch.setChecked(true);
        }

        noticeDetailSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        noticeDetailSwitch.setOnCheckedChangeListener(noticeDetailListener);
    }

    /**
     * Notice详情开启或关闭设置
     */
    public CompoundButton.OnCheckedChangeListener noticeDetailListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Turning on goes straight to the server. Only turning off needs confirmation.
            if (isChecked) {
                updateNoticeDetail(isChecked);
            } else {
                showNoticeCloseDialog(isChecked);
            }
        }
    };

    private void initNoticeDialogSwitch() {
        // Like newMsgFlag, 0 means on.
        if (NoticeSettingsStore.noticeDialogFlag == 0) {
            noticeDialogSwitch.setChecked(true);
        } else {
            noticeDialogSwitch.setChecked(false);
        }

        noticeDialogSwitch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (CommonUtils.isFastClick()) {
                    return true;
                }
                return false;
            }
        });
        noticeDialogSwitch.setOnCheckedChangeListener(noticeDialogListener);
    }

    /**
     * Notice弹框开启或关闭设置
     */
    public CompoundButton.OnCheckedChangeListener noticeDialogListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // Saved immediately and locally, with no server call and no revert path.
            saveNoticeDialog(isChecked);
            // Inside this callback the switch already holds isChecked, so the popup-type view is
            // visible exactly when the switch is on.
            if (noticeDialogSwitch.isChecked()) {
                noticePopupType.setVisibility(View.VISIBLE);
            } else {
                noticePopupType.setVisibility(View.GONE);
            }
        }
    };

    // 保存Notice弹框开关状态
    private void saveNoticeDialog(final boolean checked) {
        // Checked stores 0.
        NoticeSettingsStore.noticeDialogFlag = !checked ? 1 : 0;
        // Stored per account uid, like the new-message flag.
        NoticeSettingsStore.saveSetting(this, NoticeSettingsStore.noticeDialogKeyPrefix + AccountManager.getInstance().getAccount().getUid(), NoticeSettingsStore.noticeDialogFlag);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the base-class setup is included in the trace.
        NBSTraceEngine.startTracing(MessageSettingActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_message_setting);

        // Assigned before initViews because callbacks started there read this field.
        activity = this;
        initViews();

        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void handleDisturbResult(ResponseResult result) {
        // A result code of 1 means success. Only then is the switch reloaded from
        // noticeDetailFlag. On failure the switch keeps the state set from the stored flag in
        // initNoticeDetailSwitch.
        if (result.getResult() == 1) {
            refreshNoticeDetailSwitch();
        }
    }

    /**
     * A null response or a non-1 code hides the whole wx row. Success with null data keeps the row
     * visible, but the switch never gets its listener.
     */
    private void handleWxNoticeData(ResponseResult<WXNoticeResult> result) {
        if (result != null) {
            if (result.getResult() == 1) {
                WXNoticeResult noticeResult = result.getData();
                if (noticeResult != null) {
                    // A remindState of 1 means on. Any other value leaves the switch off.
                    setWxSwitch(noticeResult.getRemindState() == 1);
                }
                return;
            }
        }
        wxNoticeView.setVisibility(View.GONE);
    }

    private void handleWxStateResponse(ResponseResult<WXNoticeResult> result,boolean isChecked){
        // On success the switch is already in the requested position, so only a tip is shown.
        if (result.getResult() == 1) {
            String msg = result.getMsg();
            WXNoticeResult noticeResult = result.getData();
            // With no server message, the tip follows the state the server returned, or the
            // requested one when no state is returned.
            if (StringUtils.isBlank(msg)) {
                if (noticeResult != null ? noticeResult.getRemindState() == 1 : isChecked) {
                    msg = getString(R.string.setting_wx_checkbox_tip_open);
                } else {
                    msg = getString(R.string.setting_wx_checkbox_tip_close);
                }
            }
            ToastUtils.show(activity, msg);
        } else {
            // Failure text comes from getErrorMsg, while success text comes from getMsg. If it is
            // empty, the text falls back to a string matching the direction that failed.
            String errorMsg = result.getErrorMsg();
            if (StringUtils.isEmpty(errorMsg)) {
                if (isChecked) {
                    errorMsg = getString(R.string.setting_wx_checkbox_open_fail);
                } else{
                    errorMsg = getString(R.string.setting_wx_checkbox_close_fail);
                }
            }
            // Undoes the user's toggle silently, so the switch again shows the state before the
            // request.
            setWxSwitchSilently(!isChecked);
            ToastUtils.show(activity, errorMsg);
        }
    }

    /**
     * The switch has not been reset yet when the response arrives, so isChecked still gives the
     * direction requested. For example, turning it off and getting a failure shows the close-fail
     * string.
     */
    private void handleNoticeDetailResult(ResponseResult result) {
        if (result.getResult() == 1) {
            String tip;
            if (noticeDetailSwitch.isChecked()) {
                tip = getString(R.string.setting_checkbox_tip_open);
            } else {
                tip = getString(R.string.setting_checkbox_tip_close);
            }
            ToastUtils.show(activity, tip);
        } else {
            String msg = result.getMsg();
            if (StringUtils.isEmpty(msg)) {
                if (noticeDetailSwitch.isChecked()) {
                    msg = getString(R.string.setting_checkbox_open_fail);
                } else {
                    msg = getString(R.string.setting_checkbox_close_fail);
                }
            }
            // On failure the switch is rebuilt from noticeDetailFlag, not simply inverted as with
            // the wx switch.
            refreshNoticeDetailSwitch();
            ToastUtils.show(activity, msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds no behaviour. Key events go to BaseActivity unchanged.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityRestartBeginIns(MessageSettingActivity.class.getName());
        super.onRestart();
        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityResumeBeginIns(MessageSettingActivity.class.getName());
        super.onResume();
        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        /**NBSAgent埋点**/
        NBSApplicationStateMonitor.getInstance().activityStarted(MessageSettingActivity.class.getName());
        super.onStart();
        /**NBSAgent埋点**/
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        /**NBSAgent埋点**/
        NBSApplicationStateMonitor.getInstance().activityStopped(MessageSettingActivity.class.getName());
        super.onStop();
    }
}
