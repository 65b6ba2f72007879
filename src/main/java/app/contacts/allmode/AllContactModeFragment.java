/*
 * Builds a contacts home screen on top of ContactPersonFragment. The screen has optional
 * organization and unit headers, a team header, and a footer of attention and group-chat rows.
 * onCreateView reads the unit list through MultipleUnitsDao and builds one row per unit before the
 * superclass creates the list. onActivityCreated then adds the headers and footer and starts the
 * async data load, whose callback calls refreshHeaders(1) to rebuild every header from current
 * data. Fixed footer rows go through onDeptItemClick and unit rows through openDepartment, and
 * each launches its screen with request code 1. The load callbacks (onDepartmentsLoaded,
 * onDepartmentsRefreshed, onPersonsLoaded) add or remove the team and unit headers as results
 * arrive.
 */
package app.contacts.allmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.common.log.Logger2;
import app.core.base.nav.ActivityNavigator;
import app.core.mobile.chat.ChatConstants;
import app.core.chat.nav.ChatNavigator;
import app.common.util.DensityUtils;
import contact.sync.dao.MultipleUnitsDao;
import app.core.contacts.main.page.ContactsPageTracker;
import app.core.contacts.main.stats.ContactsActionTracker;
import com.android.common.utils.CommonUtils;
import app.config.AppConfig;
import common.async.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on fields inherited from ContactPersonFragment, such as listView, from, activity and
 * createTeamButton. The header views held here are removed and re-inflated over the fragment's
 * life, so the references always point at the current copies.
 */
@NBSInstrumented
public class AllContactModeFragment extends ContactPersonFragment {
    /**
     * Built by buildMainList. It holds the attention and group-chat rows, or nothing when the
     * banner variant is chosen.
     */
    public View footerContainer;
    /**
     * One row per unit, rebuilt by buildUnitsView on every header refresh. onPersonsLoaded uses
     * its visibility to track whether it is currently attached as a list header.
     */
    public View unitsContainer;              // 多单位
    /**
     * These five rows are recreated on each buildMainList call, and onDeptItemClick tells them
     * apart by object identity.
     */
    public DeptItemHomeView selectGroupItem;
    public DeptItemHomeView coursesItem;
    public DeptItemHomeView groupChatItem;          // 群聊项
    public DeptItemHomeView myAttentionItem;
    public DeptItemHomeView attentionOfMeItem;
    public View orgHeaderView;               // 组织联系人头
    public View teamHeaderView;              // 群组头
    public View dividerView;
    /**
     * Set as a side effect of buildUnitsView. When it is null or empty, neither the organization
     * header nor the units header is added.
     */
    public List<MultipleUnitsInfo> units;    // 多单位列表
    public MultipleUnitsDao unitsManager;
    /**
     * Set to true by buildUnitsView when the DAO returns at least one unit.
     */
    public boolean hasUnits = false;         // 是否有多单位
    public View attentionHeaderView;        // 关注分组头
    public NBSTraceUnit traceUnit;

    /**
     * The bundle becomes the fragment arguments, which the click handlers later reuse or copy when
     * launching other screens.
     */
    public static AllContactModeFragment newInstance(Bundle arguments) {
        AllContactModeFragment chatFragment = new AllContactModeFragment();
        chatFragment.setArguments(arguments);
        return chatFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger2.info("onActivityCreated from = " + from);
        // The banner variant, an empty footer, is used only when the screen is opened from home
        // and the account fid is "0". For example, from == FROM_HOME with fid "1" gives the full
        // attention block.
        if (from == ChatConstants.FROM_HOME &&
                TextUtils.equals("0", AccountManager.getInstance().getAccount().getFid())) {
            footerContainer = buildMainList(LayoutInflater.from(activity), true);
        } else {
            footerContainer = buildMainList(LayoutInflater.from(activity), false);
        }

        // Headers are prepared only if at least one tab flag is not 1. For example, showOrgTab=1
        // with showTeamTab=0 still builds them, and both flags at 1 skips this block.
        if (showOrgTab != 1 || showTeamTab != 1) {
            orgHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
            TextView textView = (TextView) orgHeaderView.findViewById(R.id.tv_label);
            textView.setText(getStringSafely(R.string.pcenter_message_new_OrganizationContacts));
            // units was already filled by buildUnitsView in onCreateView, so this check sees the
            // unit list from the DAO.
            if (units != null && units.size() > 0) {
                listView.addHeaderView(orgHeaderView);
                listView.addHeaderView(unitsContainer);
            }
            // Inflated here but not yet added. refreshHeaders and refreshTeamHeader attach it once
            // teams are known.
            teamHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_teamview, null);
        }
        teamManager.setTeamEnabled(false);
        createTeamButton.setVisibility(View.GONE);
        if (isAddMemberMode) {
            createTeamButton.setVisibility(View.GONE);
        }
        // The footer goes in after the headers, and invalidateViews makes the rows redraw with the
        // new header and footer set.
        listView.addFooterView(footerContainer);
        listView.invalidateViews();
        // When the load completes, the headers are rebuilt from fresh data and the progress
        // spinner is hidden. progressView may be null, hence the check.
        dataLoader.load(new AsyncCallback() {
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                refreshHeaders(1);
                if (progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Caches the host activity before onCreateView, which needs it for
        // MultipleUnitsDao.getInstance and the layouts built there.
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        // Every return path calls onClickEventExit so each enter call is matched by an exit.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchView) {
            Intent searchIntent = new Intent(getActivity(), AllPersonSearchActivity.class);
            // When arguments exist, this is the fragment's own bundle, so the showContacts flag
            // stays in it after the search screen opens.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            ContactsPageTracker.record(PAGE_TAG);
            bundle.putBoolean("showContacts", true);
            searchIntent.putExtras(bundle);
            startActivityForResult(searchIntent, 1);
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // The right title button clears hasLoadedData before refreshCreateTeamState runs, so the
        // next state refresh treats the data as not yet loaded.
        if (v.getId() == R.id.btnRight) {
            hasLoadedData = false;
            refreshCreateTeamState();
            ContactsActionTracker.onCreateTeamClick();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        super.onClick(v);
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AllContactModeFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewModeFragment", container);
        // unitsManager must be assigned before buildUnitsView reads it. Both run before the
        // superclass creates the list, so units is already set when onActivityCreated adds
        // headers.
        unitsManager = MultipleUnitsDao.getInstance(activity);
        unitsContainer = buildUnitsView(inflater);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(AllContactModeFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        return view;
    }

    @Override
    public void onDataReset() {
        super.onDataReset();
    }

    @Override
    public void refreshTitle() {
        // Runs after the superclass sets its title and replaces it with the add-member or contacts
        // label.
        super.refreshTitle();
        if (isAddMemberMode) {
            titleView.setText(getStringSafely(R.string.myfriend_addmember));
        } else {
            titleView.setText(getStringSafely(R.string.pcenter_message_Contacts));
        }

    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AllContactModeFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        super.onResume();
        // The refresh runs 550 ms later on a Handler bound to the main looper. The flag is cleared
        // only inside the runnable, so a second resume within that delay queues another refresh.
        if (shouldRefreshOnResume) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshContacts(true);
                    shouldRefreshOnResume = false;
                }
            }, 550);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(AllContactModeFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }


    /**
     * 刷新Header, 组织，群组
     */
    @Override
    public void refreshHeaders(int flag) {
        // Each call removes the previous organization, units and team headers before adding new
        // ones, so repeated calls do not stack copies. The flag is only passed to the superclass.
        super.refreshHeaders(flag);
        if (showOrgTab != 1 || showTeamTab != 1) {
            if (orgHeaderView != null) {
                listView.removeHeaderView(orgHeaderView);
            }
            orgHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
            TextView textView = (TextView) orgHeaderView.findViewById(R.id.tv_label);
            textView.setText(getStringSafely(R.string.pcenter_message_new_OrganizationContacts));
            if (unitsContainer != null) {
                listView.removeHeaderView(unitsContainer);
            }
            // Rebuilding the units view also rereads units from the DAO, so the size check below
            // uses current data.
            unitsContainer = buildUnitsView(LayoutInflater.from(activity));
            if (units != null && units.size() > 0) {
                listView.addHeaderView(orgHeaderView);
                listView.addHeaderView(unitsContainer);
            }
            if (teamHeaderView != null) {
                // It is added only when getTeams(false) returns a non-empty list.
                listView.removeHeaderView(teamHeaderView);
            }
            // Asks teamDataHelper for the team list with false and attaches the team header only
            // when that list has entries.
            List<ContactsDepartmentInfo> teams = teamDataHelper.getTeams(false);
            if (teams != null && !teams.isEmpty()) {
                listView.addHeaderView(teamHeaderView);
            }
            // Removing and re-adding moves the footer to the end of the list's footer views after
            // the header changes.
            if (footerContainer != null) {
                listView.removeFooterView(footerContainer);
                listView.addFooterView(footerContainer);
            }
        }
    }

    /**
     * 刷新团队header
     */
    private void refreshTeamHeader() {
        // Removing before adding moves the team header to the end of the headers, and adds it if
        // it was absent. Nothing happens while teamHeaderView was never inflated, that is, when
        // both tab flags are 1.
        if (teamHeaderView != null) {
            listView.removeHeaderView(teamHeaderView);
            listView.addHeaderView(teamHeaderView);
        }
    }

    /**
     * 更新创建团队按钮
     */
    private void updateCreateTeamButton() {
        // Hidden when opened from home or when pageType is 11. Otherwise it is always shown in
        // add-member mode and follows AppConfig.isTeamEnabled elsewhere. For example, a non-home
        // page in normal mode with teams disabled hides it.
        if (from == ChatConstants.FROM_HOME || pageType == 11) {
            createTeamButton.setVisibility(View.GONE);
        } else {
            if (isAddMemberMode) {
                //添加群成员
                createTeamButton.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.isTeamEnabled) {
                    createTeamButton.setVisibility(View.VISIBLE);
                } else {
                    createTeamButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onTabChanged(int tabIndex) {
        super.onTabChanged(tabIndex);
    }

    /**
     * 群聊，关注项
     */
    private LinearLayout buildMainList(LayoutInflater inflater, boolean isBanner) {
        // All five rows are created on every call, so the fields used by onDeptItemClick are
        // always set. coursesItem and selectGroupItem are not placed into the returned layout.
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        coursesItem = createDeptItem(inflater, getStringSafely(R.string.pcenter_message_courses_metaken));
        selectGroupItem = createDeptItem(inflater, getStringSafely(R.string.pcenter_message_SendWeChat_SelectGroupme));
        groupChatItem = createDeptItem(inflater, getStringSafely(R.string.pcenter_notes_group_addmember_MyGrouChatme));
        myAttentionItem = createDeptItem(inflater, getStringSafely(R.string.pcenter_message_my_attention));
        attentionOfMeItem = createDeptItem(inflater, getStringSafely(R.string.pcenter_message_attention_my));
        attentionHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
        TextView tvLabel = (TextView) attentionHeaderView.findViewById(R.id.tv_label);
        dividerView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group_line, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // In the banner variant the footer stays an empty vertical layout.
        if (!isBanner) {
            tvLabel.setText(getStringSafely(R.string.contacts_home_attention));
            list.addView(attentionHeaderView, params);
            list.addView(myAttentionItem, params);
            list.addView(attentionOfMeItem, params);
            list.addView(LayoutInflater.from(activity).inflate(R.layout.item_dept_chat_group, null), params);
            // A new params object is needed because each added child keeps a reference to its
            // params. Changing the shared one would also give the earlier rows the bottom margin.
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Converts 20 dp to pixels for the device density, which leaves a bottom gap under the
            // group-chat row only.
            params.setMargins(0, 0, 0, DensityUtils.dp2px(activity, 20));
            list.addView(groupChatItem, params);
        }
        return list;
    }

    @Override
    public String getStringSafely(int resId) {
        // When the fragment is not attached, an empty string is returned instead of calling
        // activity.getString, so labels built at that time come out blank.
        if (isAdded()) {
            return activity.getString(resId);
        }
        return "";
    }

    private void openDepartment(DeptItemHomeView v, String fid) {
        // A fast repeat click is ignored, so only one screen is launched.
        if (CommonUtils.isFastClick()) {
            return;
        }
        // Both branches copy the arguments into a new Bundle so the fragment's own arguments stay
        // unchanged. They also drop any inherited department keys before opening
        // ContactPersonFragment. Only a fid other than "-1" adds the row's displayed name as
        // topTitle and the fid as fid_mu.
        if (TextUtils.equals(fid, "-1")) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.remove(ChatConstants.KEY_DEPT_ID);
            bundle.remove("newTeamDept");
            ContactsPageTracker.record(PAGE_TAG);
            ActivityNavigator.startForResult(this, ContactPersonFragment.class, bundle, 1);
        } else {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            bundle.remove("dept");
            bundle.remove(ChatConstants.KEY_DEPT_ID);
            bundle.remove("newTeamDept");
            bundle.putString("topTitle", v.nameView.getText().toString());
            bundle.putString("fid_mu", fid);
            ContactsPageTracker.record(PAGE_TAG);
            ActivityNavigator.startForResult(this, ContactPersonFragment.class, bundle, 1);
        }
    }

    private DeptItemHomeView createDeptItem(LayoutInflater inflater, String name) {
        // The -1 user count matches the value used for unit rows. The click hands the row itself
        // to onDeptItemClick, which compares it by identity.
        DeptItemHomeView deptItem = (DeptItemHomeView) inflater.inflate(R.layout.item_contacts_new_allmode, null);
        deptItem.setIndicatorsVisible(false, false, false);
        deptItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onDeptItemClick((DeptItemHomeView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setUsercount(-1);
        dept.setName(name);
        deptItem.setDepartmentInfo(dept);
        return deptItem;
    }

    private DeptItemHomeView createUnitItem(LayoutInflater inflater, String name, final String fid) {
        DeptItemHomeView unitItem = (DeptItemHomeView) inflater.inflate(R.layout.item_contacts_new_allmode, null);
        unitItem.setIndicatorsVisible(false, false, false);
        // fid is captured by the lambda, so each row opens its own unit.
        unitItem.setOnClickListener(v -> openDepartment((DeptItemHomeView) v, fid));
        ContactsDepartmentInfo department = new ContactsDepartmentInfo();
        department.setUsercount(-1);
        department.setName(name);
        unitItem.setDepartmentInfo(department);
        return unitItem;
    }

    private LinearLayout buildUnitsView(LayoutInflater inflater) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Side effect: units and hasUnits are updated here. With no units the returned layout is
        // empty. Three units give three rows in DAO order.
        units = unitsManager.getUnits();
        if (units != null && units.size() > 0) {//添建多单位每项的view
            hasUnits = true;
            for (int i = 0; i < units.size(); i++) {
                list.addView(createUnitItem(inflater, units.get(i).getName(), units.get(i).getFid()), params);
            }
        }
        return list;
    }

    private void onDeptItemClick(DeptItemHomeView v) {
        // Unlike openDepartment, this writes into the fragment's own arguments bundle when one
        // exists, so keys such as title or isfollower stay in the arguments for later launches.
        if (CommonUtils.isFastClick()) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (v == selectGroupItem) {
            openGroupSelector();
        } else if (v == coursesItem) {
            bundle.putString("title", getStringSafely(R.string.pcenter_message_courses_metaken));
            ActivityNavigator.startForResult(this, CourseListFragment.class, bundle, 1);
        } else if (v == groupChatItem) {
            bundle.putString("title", getStringSafely(R.string.pcenter_notes_group_addmember_MyGrouChatme));
            ChatNavigator.getGroupChatList().openGroupChatList(activity, this, bundle, 1);
        } else if (v == myAttentionItem) {
            // isfollower is 1 for the my-attention list and 0 for the attention-of-me list. Both
            // use request code 1.
            bundle.putInt("isfollower", 1);
            bundle.putBoolean("forbidSwripe", true);
            ActivityNavigator.startForResult(this, FollowerListFragment.class, bundle, 1);
            ContactsActionTracker.onMyAttentionClick();
        } else if (v == attentionOfMeItem) {
            bundle.putInt("isfollower", 0);
            ActivityNavigator.startForResult(this, FollowingListFragment.class, bundle, 1);
            ContactsActionTracker.onAttentionMeClick();
        }
    }

    /**
     * 从联系人选择群成员
     */
    private void openGroupSelector() {
        // Opens the member selector with an empty preselected list and choiceModel false, writing
        // into the same arguments bundle when one exists.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        bundle.putString("title", getStringSafely(R.string.pcenter_message_SendWeChat_SelectGroupme));
        bundle.putBoolean("choiceModel", false);
        ChatNavigator.getMemberSelector().openMemberSelector(activity, this, bundle, 1);
    }

    @Override
    public void onDepartmentsLoaded(List<ContactsDepartmentInfo> result) {
        super.onDepartmentsLoaded(result);
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        // The headers are rebuilt only when a create-department or create-person screen has raised
        // its static flag and tab index 1 is selected.
        if ((BuildNewDeptActivity.isFromNewDept == true || BuildPersonActivity.isFromNewPerson == true) && selectedTabIndex == 1) {
            refreshHeaders(1);
        }
        // A non-empty result moves or adds the team header. An empty or null result shows the
        // empty view with its icon and text hidden and removes the team header.
        if (result != null && result.size() > 0) {
            refreshTeamHeader();
        } else {
            emptyView.setBackground(null);
            emptyView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
            String hint = getStringSafely(R.string.no_team_and_create);
            emptyTextView.setText(hint);
            emptyTextView.setVisibility(View.GONE);
            if (teamHeaderView != null) {
                listView.removeHeaderView(teamHeaderView);
            }
        }
    }

    @Override
    public void onDepartmentsRefreshed(List<ContactsDepartmentInfo> result) {
        // Handles results like onDepartmentsLoaded, without the spinner and new-item checks. It
        // also hides the empty text when teams exist.
        super.onDepartmentsRefreshed(result);
        if (result != null && result.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            refreshTeamHeader();
        } else {
            emptyView.setBackground(null);
            emptyView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
            String hint = getStringSafely(R.string.no_team_and_create);
            emptyTextView.setText(hint);
            emptyTextView.setVisibility(View.GONE);
            if (teamHeaderView != null) {
                listView.removeHeaderView(teamHeaderView);
            }
        }
    }

    @Override
    public void onPersonsLoaded(List<ContactPersonInfo> result) {
        super.onPersonsLoaded(result);
        // The container's visibility doubles as a record of whether it is attached, so showing and
        // adding, or hiding and removing, always happen together. For example, personCount 0 with
        // a GONE container makes it visible and adds it once. A later count of 5 hides and removes
        // it.
        if (personCount == 0) {
            if (unitsContainer.getVisibility() == View.GONE) {
                unitsContainer.setVisibility(View.VISIBLE);
                listView.addHeaderView(unitsContainer);
            }
        } else {
            if (unitsContainer.getVisibility() == View.VISIBLE) {
                unitsContainer.setVisibility(View.GONE);
                listView.removeHeaderView(unitsContainer);
            }
        }
    }

    @Override
    public void updateTeamButton(boolean status) {
        // The empty view is hidden on every call, and a false status changes nothing else.
        emptyView.setVisibility(View.GONE);
        if (status) {
            // In add-member mode the button stays hidden once teams have loaded. Outside that mode
            // it becomes a text-only button with the new-team label. Its color is set only while
            // attached, because getResources needs the fragment to be attached.
            if (isAddMemberMode) {
                if (hasTeamLoaded) {
                    createTeamButton.setVisibility(View.GONE);
                } else {
                    updateCreateTeamButton();
                }
            } else {
                updateCreateTeamButton();
                createTeamButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                createTeamButton.setText(getStringSafely(R.string.pcenter_new_team));
                createTeamButton.setTextSize(15);
                if (isAdded()) {
                    createTeamButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lifecycle overrides from here down wrap the superclass call in instrumentation begin
        // and end calls keyed by this class name and do nothing else.
        NBSTraceEngine.startTracingInFragment(AllContactModeFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AllContactModeFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AllContactModeFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(AllContactModeFragment.class.getName(),
                        "com.elnoren.study.contacts.ui.AllContactNewModeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AllContactModeFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AllContactModeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
