/*
 * Fetches the invite code data on a background task and fills units and the adapter's strings side
 * by side. A row tap either closes the picker or sends a bind request. Both results are observed
 * with this fragment as owner, and closing goes through the parent MainPageHostFragment, which
 * must host the picker.
 */
package app.core.mobile.study.home.mainpage.unit;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.InviteCode;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.common.util.ToastUtils;
import app.core.common.base.AppContext;
import common.task.TaskCallback;
import common.task.TaskExecutor;
import e.g.v.l2.homeapi.InviteCodeRepository;
import home.mainpage.MainPageHostFragment;

/**
 * Picks the unit whose page the home tab shows; the home page opens it when its tab is tapped again. It lists the
 * user's units by their invite codes, the active one checked ("000000" codes are left out, as the unit page leaves
 * them). Picking another binds its code again on the server, which makes it the active one; the picker closes and
 * the home page reloads its tabs.
 */
public class UnitSelectFragment extends Fragment implements CToolbar.OnActionClickListener {
    public ListView listView;
    /**
     * Kept in the same order as the adapter's rows, so a clicked row's position indexes this list
     * directly.
     */
    public final List<InviteCode> units = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    public static UnitSelectFragment newInstance() {
        return new UnitSelectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_unit_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        CToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.unit_select_title);
        toolbar.setOnActionClickListener(this);
        listView = view.findViewById(R.id.lv_units);
        // Single-choice rows draw the check mark that setItemChecked sets for the active unit.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, itemView, position, id) -> select(units.get(position)));
        loadUnits();
    }

    private void loadUnits() {
        // The background task gets the application context rather than the fragment's.
        final Context context = AppContext.getInstance().getContext();
        TaskExecutor.getInstance()
                .execute(() -> InviteCodeManager.getInstance().getInviteCodeData(context))
                .observe(this, new TaskCallback<InviteCodeData>() {
                    @Override
                    public void onComplete(InviteCodeData data) {
                        // Both lists are emptied first, so they stay the same length and a second
                        // load adds no duplicates.
                        units.clear();
                        adapter.clear();
                        // Null data or a null list leaves the picker empty.
                        if (data != null && data.getList() != null) {
                            for (InviteCode code : data.getList()) {
                                if (!Objects.equals(code.getDwcode(), "000000")) {
                                    units.add(code);
                                    adapter.add(code.getInvitecode());
                                    // Checks the row just added. For example, if the third kept
                                    // code has isActive 1, row 2 is checked.
                                    listView.setItemChecked(units.size() - 1, code.getIsActive() == 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable reason) {
                        ToastUtils.show(getContext(), reason.getMessage());
                    }
                });
    }

    private void select(InviteCode unit) {
        // The unit that is already active needs no request, so the picker just closes.
        if (unit.getIsActive() == 1) {
            close();
            return;
        }
        // Bound by the signed-in user (loginId 1), without the completion or home-binding steps.
        InviteCodeRepository.getInstance().observeInviteVerify(this, unit.getInvitecode(), 1, 0, 0, result -> {
            // Loading updates are skipped; only the final result acts.
            if (result.isLoading()) {
                return;
            }
            // The unit is bound only when the request succeeds and the body's result is 1. The
            // picker then closes, and the host's fragment, if present, gets onTabSelected(2).
            if (result.isSuccess() && result.getData() != null && result.getData().getResult() == 1) {
                MainPageHostFragment host = close();
                if (host != null && host.fragment != null) {
                    host.fragment.onTabSelected(2);
                }
            } else {
                // Shows the body's errorMsg when a body came back, and otherwise the request's own
                // message.
                ToastUtils.show(getContext(), result.getData() != null ? result.getData().getErrorMsg() : result.getMessage());
            }
        });
    }

    /** Takes the picker off the home tab's container; returns that container. */
    private MainPageHostFragment close() {
        // Throws ClassCastException if the parent is not a MainPageHostFragment. With no parent,
        // nothing is popped and null is returned.
        MainPageHostFragment host = (MainPageHostFragment) getParentFragment();
        if (host != null) {
            host.onBackPressed();
        }
        return host;
    }

    @Override
    public void onActionClick(CToolbar toolbar, View action) {
        // Only the toolbar's left action closes the picker; other actions are ignored.
        if (action == toolbar.getLeftAction()) {
            close();
        }
    }
}
