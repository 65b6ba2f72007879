/*
 * Lists the signed-in user's drafts for the fragment's group from TopicHistoryDao, showing each by
 * its title or, when the title is empty, by its content. A tap rebuilds a Topic from the draft's
 * uuid, title and content, puts it in TopicCache under "topic", and opens the topic editor with
 * the group and the draft-origin flag.
 */
package lib.app.mobile.circle.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.ui.CreateTopicActivityNew;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.core.mobile.chat.ChatConstants;
import app.main.core.group.ui.GroupListFragment;
import base.app.study.cache.TopicCache;
import lib.app.mobile.circle.storage.TopicHistoryDao;

/**
 * The user's topic drafts of a group (args: groupInfo), kept on the device; a tap opens one in the topic
 * editor. The caller recounts the drafts when this screen closes (result code 3).
 */
public class DraftBoxFragment extends GroupListFragment {
    /**
     * Holds the drafts in list order, so a row position from onItemClick indexes the same draft
     * that load() showed.
     */
    private final List<TopicHistory> drafts = new ArrayList<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.comment_draftbox);
        // The result code is set as soon as the screen starts, so the caller gets it however the
        // screen closes.
        getActivity().setResult(3);
    }

    @Override
    protected void load() {
        // Clearing first keeps a repeated load from doubling the rows.
        drafts.clear();
        drafts.addAll(TopicHistoryDao.getInstance(getContext()).getAllDrafts(AccountManager.getInstance().getAccount().getUid(),
                group.getId(), group.getBbsid()));
        List<String> titles = new ArrayList<>();
        for (TopicHistory draft : drafts) {
            titles.add(draft.getTitle().isEmpty() ? draft.getContent() : draft.getTitle());
        }
        GroupModel.setItems(listView, titles);
    }

    @Override
    protected void onItemClick(int position) {
        TopicHistory draft = drafts.get(position);
        Topic topic = new Topic();
        topic.setUuid(draft.getUuid());
        topic.setTitle(draft.getTitle());
        topic.setContent(draft.getContent());
        TopicCache.getInstance().put("topic", topic);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", group);
        args.putInt(ChatConstants.EXTRA_FROM, ChatConstants.FROM_TOPIC_DRAFT);
        startActivity(new Intent(getContext(), CreateTopicActivityNew.class).putExtra("args", args));
    }
}
