/*
 * A fragment that shows one person's profile and lets the user follow, shield, chat or copy the
 * phone number, all through a PersonalInfoViewModel. Views are bound in onViewCreated, but the
 * view model is created later in onActivityCreated, whose live data then drive the follow button,
 * the counts and the unit text. reload fetches the profile and, on success, starts the
 * follow-state and count loads; toggleShield calls reload after a successful change. resultCode
 * records whether anything changed, and a host can read it through getResultCode.
 */
package app.base.user.mine;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.study.mine.PersonalInfoViewModel;

import app.common.util.ToastUtils;
import lib.common.base.fragment.BaseFragment;

/**
 * Another person's page (PersonalInfoActivity, args puid and uid): name, unit, follow counts, phone,
 * and the follow, shield, chat and copy-phone actions through PersonalInfoViewModel.
 */
public class TMsgListLoader extends BaseFragment {
    private PersonalInfoViewModel viewModel;
    private TextView nameView;
    private TextView unitView;
    private TextView phoneView;
    private TextView attentionCountView;
    private TextView fansCountView;
    private TextView followButton;
    private TextView shieldButton;
    /**
     * Stays RESULT_CANCELED unless a profile reload succeeds after a profile was already shown.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    public static TMsgListLoader newInstance(Bundle args) {
        TMsgListLoader fragment = new TMsgListLoader();
        fragment.setArguments(args);
        return fragment;
    }

    /** RESULT_OK once the person was followed, unfollowed or shielded here. */
    public int getResultCode() {
        return resultCode;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_info, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.tv_name);
        unitView = view.findViewById(R.id.tv_unit);
        phoneView = view.findViewById(R.id.tv_phone);
        attentionCountView = view.findViewById(R.id.tv_attention);
        fansCountView = view.findViewById(R.id.tv_fans);
        followButton = view.findViewById(R.id.btn_follow);
        shieldButton = view.findViewById(R.id.btn_shield);
        // These click lambdas read viewModel only when clicked, and it stays null until
        // onActivityCreated has run.
        followButton.setOnClickListener(v -> viewModel.openFollowDialog(this, 0));
        shieldButton.setOnClickListener(v -> toggleShield());
        view.findViewById(R.id.btn_chat).setOnClickListener(v -> viewModel.handleAction(this, 0, 0, null));
        phoneView.setOnClickListener(v -> viewModel.copyPhone(this));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PersonalInfoViewModel.class);
        // getArguments() must be non-null and carry puid and uid, as given through newInstance.
        viewModel.setTargetPuid(getArguments().getString("puid"));
        viewModel.setTargetUid(getArguments().getString("uid"));
        viewModel.getAttentionStateData().observe(this, state -> refreshAttention(state));
        viewModel.getFollowerCountLive().observe(this, count -> attentionCountView.setText(String.valueOf(count)));
        viewModel.getFollowerCountData().observe(this, count -> fansCountView.setText(String.valueOf(count)));
        viewModel.getUserUnitData().observe(this, unit -> unitView.setText(viewModel.getUnitDescription()));
        reload();
    }

    /** Loads the person's profile again, then the follow state and counts. */
    public void reload() {
        // Each call observes a new LiveData from fetchProfile. Loading states are skipped, so only
        // the final result is handled.
        viewModel.fetchProfile().observe(this, result -> {
            if (result.isLoading()) {
                return;
            }
            if (result.isSuccess() && result.getData().getResult() == 1 && result.getData().getMsg() != null) {
                // An existing profile means this is not the first load, so resultCode becomes
                // RESULT_OK; the first load leaves resultCode unchanged.
                boolean changed = viewModel.getProfileData().getValue() != null;
                if (changed) {
                    resultCode = Activity.RESULT_OK;
                }
                // The profile is stored before refreshProfile runs, because refreshProfile reads
                // the name, phone and shield state back from the view model.
                viewModel.getProfileData().setValue(result.getData().getMsg());
                refreshProfile();
                // The follow state, both contact counts (1, then 0) and the unit are loaded only
                // after a successful profile fetch. Their results arrive through the observers set
                // in onActivityCreated.
                viewModel.observeAttention();
                viewModel.loadContactCounts(1);
                viewModel.loadContactCounts(0);
                viewModel.loadUserUnit();
            } else {
                // A transport failure shows the result's own message. A reply that arrived but was
                // refused (result not 1, or no msg) shows its errorMsg instead.
                ToastUtils.show(getContext(), result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
            }
        });
    }

    private void refreshProfile() {
        nameView.setText(viewModel.getDisplayName());
        // A hidden phone sets the text to null, which clears any number shown before.
        phoneView.setText(viewModel.isPhoneVisible() ? viewModel.getPhone() : null);
        shieldButton.setText(viewModel.isShielded() ? R.string.personal_info_unshield : R.string.personal_info_shield);
    }

    private void refreshAttention(AttentionState state) {
        // A null state shows the follow label.
        followButton.setText(state != null && state.isFollower() ? R.string.personal_info_unfollow : R.string.personal_info_follow);
    }

    private void toggleShield() {
        // Asks for the opposite of the current shield state: 0 when the person is shielded, 1 when
        // not.
        viewModel.fetchStatusMsg(viewModel.isShielded() ? 0 : 1).observe(this, result -> {
            if (result.isLoading()) {
                return;
            }
            if (result.isSuccess() && result.getData().getResult() == 1) {
                // The reload refreshes the shield label and, because a profile is already loaded,
                // sets resultCode to RESULT_OK.
                reload();
            } else {
                ToastUtils.show(getContext(), result.isSuccess() ? result.getData().getErrorMsg() : result.getMessage());
            }
        });
    }
}
