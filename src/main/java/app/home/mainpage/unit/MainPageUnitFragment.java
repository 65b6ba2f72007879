/*
 * Shows a web page, chosen by invite code, under a toolbar whose title opens a code picker.
 * onViewCreated wires the toolbar, creates the presenter, registers for tab events and calls
 * initViews. initViews loads the codes on a background task, puts active ones first and shows the
 * first of them through loadWebPage in a child WebAppViewerFragment. Tapping the title toggles the
 * picker, and picking a different code swaps the page. Main tab changes are passed to the page as
 * client events while both fragments are attached.
 */
package app.home.mainpage.unit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.common.base.AppContext;
import app.core.common.base.BaseFragment;
import app.core.common.task.TaskExecutor;
import app.core.common.task.TaskCallback;
import app.core.common.util.DimensionUtils;
import app.core.feature.main.event.MainTabChangeEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@NBSInstrumented
public class MainPageUnitFragment extends BaseFragment {

    public CToolbar        toolbar;                // 标题栏
    /**
     * Created in onViewCreated; shows the code picker anchored to the toolbar and reports choices
     * through presenterCallback.
     */
    public InviteCodePresenter presenter;          // 邀请码处理类
    /**
     * The child page currently in the fl_main_unit container; loadWebPage replaces it.
     */
    public WebAppViewerFragment webFragment;
    /**
     * Set true once a loaded list yields a code to show.
     */
    public boolean         hasLoadedCodes;
    /**
     * The last code picked in the presenter. The initial load does not set it, so the first pick
     * always loads a page, even for the code already shown.
     */
    public InviteCode      currentCode;

    public NBSTraceUnit _nbs_trace;

    public static MainPageUnitFragment newInstance() {
        MainPageUnitFragment myFragment = new MainPageUnitFragment();
        return myFragment;
    }

    /**
     * 点击标题事件
     */
    public final View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // A title tap expands when the picker is hidden and collapses otherwise; before
            // onViewCreated creates the presenter, it does nothing.
            if (presenter != null) {
                updateTitleState(!presenter.isShowing());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // Only the left action is handled, as back navigation; other actions are ignored.
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    private void initViews() {
        // The right action starts hidden; loadInviteCodes then fills in the title and page
        // asynchronously.
        updateRightAction(false);
        loadInviteCodes();
    }

    public void loadInviteCodes() {
        // The lookup runs with the application context, captured before the task is submitted.
        Context context = AppContext.getInstance().getContext();
        TaskExecutor.getInstance().submit(() -> {
            InviteCodeData codeData = InviteCodeManager.getInstance().getInviteCodeData(context);
            // Works on a copy, so the removals below do not modify the list held by codeData.
            List<InviteCode> dataList = new ArrayList<>();
            if (codeData != null) {
                if (codeData.getList() != null) {
                    dataList.addAll(codeData.getList());
                }
            }
            List<InviteCode> list = new ArrayList<>();
            // Reorders in one pass: entries whose dwcode is "000000" are dropped, active ones
            // (isActive 1) move to the front in their order, and the rest follow in theirs. For
            // example, [A inactive, B active, C active, D inactive] becomes [B, C, A, D].
            Iterator<InviteCode> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                InviteCode code = iterator.next();
                if (Objects.equals(code.getDwcode(), "000000")) {
                    iterator.remove();
                    continue;
                }
                if (code.getIsActive() == 1) {
                    list.add(code);
                    iterator.remove();
                }
            }
            list.addAll(dataList);
            return list;
        }).observe(this, new TaskCallback<List<InviteCode>>() {
            @Override
            public void onComplete(List<InviteCode> dataList) {
                // A null or empty result, like a failed task, leaves the title and page untouched.
                if (dataList == null || dataList.isEmpty()) {
                    return;
                }
                // Because active codes now lead the list, this yields the first active code; the
                // first entry is the fallback when none is active.
                InviteCode defaultCode = findActiveCode(dataList);
                InviteCode firstInviteCode = defaultCode != null ? defaultCode : dataList.get(0);
                if (firstInviteCode != null) {
                    hasLoadedCodes = true;
                    loadWebPage(firstInviteCode);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Returns the first non-null code whose isActive is 1, or null if there is none.
     */
    private InviteCode findActiveCode(List<InviteCode> list) {
        for (InviteCode code : list) {
            if (code == null) {
                continue;
            }
            if (code.getIsActive() == 1) {
                return code;
            }
        }
        return null;
    }

    /**
     * 更新状态
     */
    private void updateTitleState(boolean expand) {
        // Expanding opens the picker, flips the arrow up and shows the hide action. Collapsing
        // only flips the arrow down and hides the action; the presenter's onDismiss also leads
        // here.
        if (expand) {
            if (presenter != null) {
                presenter.show(toolbar);
            }
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
            updateRightAction(true);
        } else {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            updateRightAction(false);
        }
    }

    /**
     * When expanded, the action shows 15dp "hide" text with no icon. When collapsed, it is set to
     * GONE. Expanding makes it visible.
     */
    private void updateRightAction(boolean expand) {
        if (expand) {
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            toolbar.getRightAction2().setActionText(getString(R.string.string_home_toolbar_hide));
            toolbar.getRightAction2().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            toolbar.getRightAction2().setCompoundDrawablePadding(
                    DimensionUtils.dp2px(getContext(), 0.0f)
            );
        } else {
            toolbar.getRightAction2().setVisibility(View.GONE);
        }
    }

    /**
     * A null code gives an empty title. The title is made visible and tappable with the down
     * arrow, so every page load resets the header to its collapsed look.
     */
    private void updateTitle(InviteCode inviteCode) {
        String title = "";
        if (inviteCode != null) {
            title = inviteCode.getDisplayname();
        }
        toolbar.setTitle(title);
        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.getTitleView().setOnClickListener(titleClickListener);
        toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
    }

    private void loadWebPage(InviteCode inviteCode) {
        updateTitle(inviteCode);

        // The old child is removed before a new one is created, so at most one page sits in the
        // container. commitAllowingStateLoss lets this run from the async load or a picker
        // callback even after the state has been saved.
        if (webFragment != null && webFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(webFragment)
                    .commitAllowingStateLoss();
            webFragment = null;
        }

        // The page URL comes from the code; client tool use is off (0) and pull is enabled.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(inviteCode.getWeburl());
        params.setUseClientTool(0);
        params.setCanPull(true);
        webFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_main_unit, webFragment)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation is bracketed by instrumentation session calls.
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew", container);
        View view = inflater.inflate(R.layout.fragment_main_page_unit_new, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so each created view registers once and a
        // destroyed view stops receiving tab events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onReceiveMainTabChangeEvent(MainTabChangeEvent mainTabChangeEvent) {
        if (mainTabChangeEvent == null) {
            return;
        }

        // Forwarded only while this fragment and its page are attached. The tab index goes to the
        // page as JSON under the event name CLIENT_MAIN_TAB_INDEX_CHANGED; for example, tab 2
        // becomes {"index":2}. Errors are printed and dropped.
        if (isAdded() && webFragment != null && webFragment.isAdded()) {
            int tabIndex = mainTabChangeEvent.tabIndex;
            try {
                JSONObject extras = new JSONObject();
                extras.put("index", tabIndex);
                webFragment.sendClientEvent("CLIENT_MAIN_TAB_INDEX_CHANGED", NBSJSONObjectInstrumentation.toString(extras));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the toolbar and presenter must exist before initViews, which touches the
        // toolbar and, through the async load, the page.
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        presenter = new InviteCodePresenter(getActivity());
        presenter.setListener(presenterCallback);


        // Receives tab change events until onDestroyView unregisters.
        EventBus.getDefault().register(this);

        initViews();
    }

    public final InviteCodePresenter.InviteCodeListener presenterCallback = new InviteCodePresenter.InviteCodeListener() {

        @Override
        public void onCodeSelected(InviteCode inviteCode) {
            // Ignores null and a re-pick of the current dwcode. The title is set at once. The
            // "000000" code leaves through back navigation instead of loading a page, and any
            // other code replaces the page through loadWebPage.
            if (inviteCode == null) {
                return;
            }
            if (currentCode == null || !Objects.equals(currentCode.getDwcode(), inviteCode.getDwcode())) {
                currentCode = inviteCode;
                toolbar.setTitle(currentCode.getDisplayname());
                if ("000000".equals(currentCode.getDwcode())) {
                    getActivity().onBackPressed();
                } else {
                    loadWebPage(currentCode);
                }
            }
        }

        @Override
        public void onDismiss() {
            // Keeps the title arrow and right action in step when the picker closes.
            updateTitleState(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each lifecycle callback from here on wraps its super call in instrumentation session
        // calls.
        NBSTraceEngine.startTracingInFragment(MainPageUnitFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageUnitFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageUnitFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageUnitFragment.class.getName(), "com.elnoren.mobile.study.home.mainpage2.home.MainPageUnitFragmentNew");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageUnitFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
