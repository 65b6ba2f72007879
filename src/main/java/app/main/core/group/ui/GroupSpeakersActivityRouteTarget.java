/*
 * Lists a group's members, except the signed-in user, and hands the group to the one chosen. load
 * runs on each resume: it fetches the members and fills members and the shown names in the same
 * order, so a tapped row's position picks its member. A tap asks for confirmation, then posts
 * transferCircle; after that the screen returns RESULT_OK and closes.
 */
package app.main.core.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.config.ApiUrls;

/**
 * Hands a group over to another of its members (args: group, from 9): the other members are listed, and the one
 * tapped becomes the owner once confirmed; RESULT_OK then.
 */
public class GroupSpeakersActivityRouteTarget extends GroupListFragment {
    /**
     * Kept parallel to the list rows: entry i is the member shown at row i.
     */
    private final List<Map<String, Object>> members = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.group_setting_rlgroup_zr);
    }

    @Override
    protected void load() {
        String me = AccountManager.getInstance().getAccount().getPuid();
        GroupModel.observe(this, getContext(), GroupModel.api().getEntries(ApiUrls.groupApiUrl("getMembers"),
                GroupModel.params("circleId", group.getId())), list -> {
            members.clear();
            List<String> names = new ArrayList<>();
            for (Map<String, Object> member : list) {
                // Compares the member's puid object with the user's puid String, so a member is
                // skipped only on an equal String match.
                if (!me.equals(member.get("puid"))) {
                    members.add(member);
                    names.add(String.valueOf(member.get("name")));
                }
            }
            GroupModel.setItems(listView, names);
        });
    }

    @Override
    protected void onItemClick(int position) {
        Map<String, Object> member = members.get(position);
        new AlertDialog.Builder(getContext()).setMessage(getString(R.string.group_transfer_confirm, member.get("name")))
                .setPositiveButton(R.string.comment_ok, (dialog, which) -> GroupModel.observe(this, getContext(),
                        GroupModel.api().send(ApiUrls.groupApiUrl("transferCircle"), GroupModel.params("circleId", group.getId(),
                                "puid", String.valueOf(member.get("puid")))), data -> {
                            // The result is set before finish, so the calling screen receives
                            // RESULT_OK.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }))
                .setNegativeButton(R.string.pcenter_contents_cancel, null).show();
    }
}
