/*
 * Shows a web page chosen from the user's invite codes inside a child WebAppViewerFragment and
 * forwards main-tab changes to it. onLazyLoad reads the invite code data through TaskExecutor,
 * orders the codes with active ones first, and on completion hosts the web URL of the first active
 * code, or of the first code when none is active. showWebApp removes any web fragment it added
 * before and then replaces the container. EventBus registration starts in onViewCreated and ends
 * in onDestroyView; while registered, each MainTabChangeEvent reaches the page as a client event
 * carrying the tab index.
 */
package home.mainpage;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.common.base.AppContext;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import com.client.mobile.main.event.MainTabChangeEvent;
import app.core.mobile.study.home.record.base.BaseRecordFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

@NBSInstrumented
public class MainPageUnitFragment extends BaseRecordFragment {

    /**
     * Set once a code has been handed to showWebApp; nothing here clears it.
     */
    public boolean loaded;
    /**
     * The web fragment currently hosted in the container, null until the first code is shown and
     * replaced on each later showWebApp.
     */
    public WebAppViewerFragment webAppFragment;
    public NBSTraceUnit traceUnit;

    public static MainPageUnitFragment newInstance() {
        return new MainPageUnitFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // EventBus throws when a subscriber registers twice, so registration is skipped if an
        // earlier call already registered this fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onLazyLoad() {
        // The task uses the application context, not the fragment's, so the lookup does not depend
        // on the fragment still being attached.
        final Context context = AppContext.getInstance().getContext();
        TaskExecutor.getInstance()
                .execute(() -> {
                    final InviteCodeData data = InviteCodeManager.getInstance().getInviteCodeData(context);
                    final List<InviteCode> inviteCodes = new ArrayList<>();
                    // Missing data or a missing list gives an empty list, which onComplete then
                    // ignores.
                    if (data != null && data.getList() != null) {
                        inviteCodes.addAll(data.getList());
                    }
                    // active codes first, then the rest; "000000" codes are dropped
                    final List<InviteCode> actives = new ArrayList<>();
                    // Worked example: codes [A active, B with dwcode "000000", C inactive, D
                    // active] leave actives [A, D] and remainder [C], so the task returns [A, D,
                    // C].
                    for (Iterator<InviteCode> it = inviteCodes.iterator(); it.hasNext(); ) {
                        InviteCode inviteCode = it.next();
                        if (Objects.equals(inviteCode.getDwcode(), "000000")) {
                            it.remove();
                        } else if (inviteCode.getIsActive() == 1) {
                            actives.add(inviteCode);
                            it.remove();
                        }
                    }
                    actives.addAll(inviteCodes);
                    return actives;
                })
                .observe(this, new TaskCallback<List<InviteCode>>() {
                    @Override
                    public void onComplete(List<InviteCode> codes) {
                        // An empty or null result shows no page and leaves loaded false.
                        if (codes != null && !codes.isEmpty()) {
                            InviteCode code = findActiveCode(codes);
                            if (code == null) {
                                code = codes.get(0);
                            }
                            if (code != null) {
                                loaded = true;
                                showWebApp(code);
                            }
                        }
                    }

                    // Failures are swallowed, so a failed lookup leaves the container empty.
                    @Override
                    public void onError(Throwable reason) {
                    }
                });
    }

    /**
     * Returns the first non-null code with isActive 1, or null when there is none.
     */
    private InviteCode findActiveCode(List<InviteCode> codes) {
        for (InviteCode inviteCode : codes) {
            if (inviteCode != null && inviteCode.getIsActive() == 1) {
                return inviteCode;
            }
        }
        return null;
    }

    private void showWebApp(InviteCode code) {
        // commitAllowingStateLoss lets these transactions run even after state has been saved, at
        // the cost of the change being lost if the state is restored.
        if (webAppFragment != null && webAppFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(webAppFragment)
                    .commitAllowingStateLoss();
            webAppFragment = null;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(code.getWeburl());
        params.setUseClientTool(0);
        params.setCanPull(true);
        webAppFragment = WebAppViewerFragment.newInstance(params);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_main_unit, webAppFragment)
                .commitAllowingStateLoss();
    }

    @Subscribe
    public void onReceiveMainTabChangeEvent(MainTabChangeEvent event) {
        // Events are dropped when the fragment is detached or not visible, or when no web fragment
        // is attached to receive them.
        if (event == null) return;

        if (!isAdded() || !isFragmentVisible()) return;
        if (webAppFragment == null || !webAppFragment.isAdded()) return;

        try {
            int tabPosition = event.index;
            // For a tab index of 2 the payload is the JSON object {"index":2}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("index", tabPosition);
            String eventName = "CLIENT_MAIN_TAB_INDEX_CHANGED";
            webAppFragment.dispatchClientEvent(eventName, NBSJSONObjectInstrumentation.toString(jsonObject));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NBS tracing calls bracket the super call and leave its behaviour unchanged.
        NBSTraceEngine.startTracingInFragment(MainPageUnitFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(MainPageUnitFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", container);
        View rootView = inflater.inflate(R.layout.fragment_main_page_unit, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the guarded registration in onViewCreated, so a rebuilt view registers again.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(MainPageUnitFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(MainPageUnitFragment.class.getName(),
                "com.elnoren.mobile.study.home.mainpage2.MainPageUnitFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, MainPageUnitFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
