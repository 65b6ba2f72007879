/*
 * Lists the online class's members from the LiveData of UserStatusManager, rebuilding both the
 * member list and the shown names on each update so that row positions match list indexes. A click
 * maps its row back to a member by position. Only the host clicking someone other than themselves
 * gets the kick dialog.
 */
package com.elnoren.mobile.conferencesw;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.base.ui.BaseActivity;
import app.lesson.onlinestatus.UserStatusManager;

/**
 * The online class's members: who is in the class now, by name, counted in the title. The host taps another
 * member to remove them from the class.
 */
public class LessonMemberSwActivity extends BaseActivity {
    /**
     * This list is kept in step with names, so index i of both is the same member; the click
     * handler relies on that.
     */
    private final List<UserStatusData> members = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_member_sw);
        ListView listView = findViewById(R.id.lv_member);
        List<String> names = new ArrayList<>();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        // The adapter wraps names itself, so clearing and refilling that list, then notifying,
        // updates the rows without a new adapter.
        listView.setAdapter(adapter);
        UserStatusManager.getInstance().getUserStatusLiveData().observe(this, users -> {
            members.clear();
            names.clear();
            for (UserStatusData user : users) {
                LessonMember member = user.getLessonMember();
                members.add(user);
                // The name falls back to the account id, or the uid's decimal form through
                // getPuid, when no profile name is known.
                names.add(member != null && member.getUsername() != null ? member.getUsername() : user.getPuid());
            }
            setTitle(getString(R.string.course_online_member) + "(" + members.size() + ")");
            adapter.notifyDataSetChanged();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String me = AccountManager.getInstance().getAccount().getPuid();
            UserStatusData user = members.get(position);
            if (TextUtils.equals(UserStatusManager.getHostPuid(), me) && !TextUtils.equals(user.getPuid(), me)) {
                LessonOnlineManager.getInstance(this).showKickMemberDialog(user.getUid());
            }
        });
    }
}
