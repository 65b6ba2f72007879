/*
 * Shows one page of a follow list for the signed-in account as names and opens a person's page on
 * tap. onCreateView picks the title from isfollower, builds the list and calls load, whose
 * observer refills persons and names together so a row's position indexes persons. A failure is
 * shown as a toast carrying the server's or the transport's message.
 */
package app.contacts.allmode;

import android.content.Intent;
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
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.mine.PersonalInfoActivity;

import java.util.ArrayList;
import java.util.List;

import app.common.util.ToastUtils;
import app.mine.MineRepository;

/**
 * The people of a follow list (MineRepository.getFollowers): with "isfollower" 1 those the user follows, with 0
 * those who follow the user. A tap opens the person's page.
 */
public class FollowerListFragment extends Fragment {
    /**
     * Kept in the same order as names; the click handler relies on that to find the person for a
     * row.
     */
    public final List<ContactPersonInfo> persons = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public ListView listView;
    public ArrayAdapter<String> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_follow_list, container, false);
        // Missing arguments count as 0, the list of those who follow the user.
        int isFollower = getArguments() == null ? 0 : getArguments().getInt("isfollower");
        CToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(isFollower == 1 ? R.string.pcenter_message_my_attention : R.string.pcenter_message_attention_my);
        // Only the left action (back) is handled; other actions are ignored.
        toolbar.setOnActionClickListener((bar, action) -> {
            if (action == bar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        });
        listView = view.findViewById(R.id.lv_follow);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> {
            Intent intent = new Intent(getContext(), PersonalInfoActivity.class);
            intent.putExtra("puid", persons.get(position).getPuid());
            intent.putExtra("uid", persons.get(position).getUid());
            startActivity(intent);
        });
        // Starts at view creation, so a recreated view loads again.
        load(isFollower);
        return view;
    }

    private void load(int isFollower) {
        // The account is read at load time and supplies both ids.
        Account account = AccountManager.getInstance().getAccount();
        // Observed with the fragment as owner, so results stop arriving once it is destroyed.
        new MineRepository().getFollowers(account.getPuid(), account.getUid(), isFollower, -1, 1, 100).observe(this, result -> {
            // Loading values are skipped so the list keeps what it shows.
            if (result.isLoading()) {
                return;
            }
            // Success needs a transport success, a body and result 1; anything else goes to the
            // toast.
            if (result.isSuccess() && result.getData() != null && result.getData().getResult() == 1) {
                // Both lists are cleared together before refilling, so a second reply replaces the
                // rows rather than appending to them.
                persons.clear();
                names.clear();
                for (ContactPersonInfo person : result.getData().getData().getList()) {
                    persons.add(person);
                    names.add(person.getName());
                }
                adapter.notifyDataSetChanged();
            } else {
                // When the reply parsed but its result is not 1, the server's errorMsg is shown;
                // on a transport error, the result's own message.
                ToastUtils.show(getContext(), result.isSuccess() && result.getData() != null ? result.getData().getErrorMsg() : result.getMessage());
            }
        });
    }
}
