/*
 * Lists the chat groups the IM client holds for the user, by the names the local conversation
 * store gives them, and opens a group's chat on tap. The groups list and the names list are built
 * in the same order, so a row position indexes the group directly.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;

import app.media.upload.ConversationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群聊: the chat groups that the user is in, as the IM has them; a tap opens the group's chat. Argument: "title".
 */
public class GroupChatListFragment extends Fragment {
    public ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        getActivity().setTitle(getArguments() != null ? getArguments().getString("title") : null);
        // Read once when the view is created, so later changes show only when the view is built
        // again.
        List<EMGroup> groups = EMClient.getInstance().groupManager().getAllGroups();
        List<String> names = new ArrayList<>();
        for (EMGroup group : groups) {
            names.add(ConversationDao.getInstance(getContext()).getGroupName(group));
        }
        listView = view.findViewById(R.id.lv_list);
        // Shows the empty view when the user is in no group.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        // The position indexes groups because the names list was built from it in order.
        listView.setOnItemClickListener((parent, item, position, id) ->
                ChattingActivity.startGroupChat(getActivity(), groups.get(position).getGroupId()));
        return view;
    }
}
