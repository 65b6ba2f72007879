/*
 * Composes and posts a new topic, optionally carrying on from a saved draft. onCreate sets up the
 * shared edit screen, reads the group from the "args" bundle and, when opened from the drafts,
 * fills the fields from the cached topic and keeps its uuid. submit posts the title and content
 * and, on success, removes that draft and returns the new id; onBackPressed saves unposted text as
 * a TopicHistory draft, reusing the kept uuid so the same draft record is updated.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.UUID;

import app.common.util.ToastUtils;
import app.config.ApiUrls;
import app.core.mobile.chat.ChatConstants;
import base.app.study.cache.TopicCache;
import lib.app.mobile.circle.storage.TopicHistoryDao;

/**
 * Creates a topic in a group ("args": groupInfo; from FROM_TOPIC_DRAFT, the draft handed in as TopicCache
 * "topic"): the title and content are posted, and the new topic's id comes back as "TopicId". Leaving with
 * text that was not posted keeps it as a draft of the group.
 */
public class CreateTopicActivityNew extends GroupEditActivity {
    private Group group;
    /**
     * Uuid of the draft being resumed; null for a new topic.
     */
    private String draftUuid;
    /**
     * Set once the post succeeds, so onBackPressed never saves text that was already posted.
     */
    private boolean posted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content hint is not 0, so the content field stays visible.
        setTexts(R.string.create_topic_title, R.string.create_topic_title_hint, R.string.create_topic_content_hint, R.string.create_topic_post);
        Bundle args = getIntent().getBundleExtra("args");
        group = args.getParcelable("groupInfo");
        if (args.getInt(ChatConstants.EXTRA_FROM) == ChatConstants.FROM_TOPIC_DRAFT) {
            // The draft comes through TopicCache, not the intent; a missing entry leaves both
            // fields empty.
            Topic draft = (Topic) TopicCache.getInstance().get("topic");
            if (draft != null) {
                draftUuid = draft.getUuid();
                titleView.setText(draft.getTitle());
                contentView.setText(draft.getContent());
            }
        }
    }

    @Override
    protected void submit(String title, String content) {
        // The base class trims the title first, so a title of only spaces is refused too; an empty
        // content is allowed.
        if (title.isEmpty()) {
            ToastUtils.show(this, R.string.create_topic_no_title);
            return;
        }
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.addTopicUrl(),
                GroupModel.params("bbsid", group.getBbsid(), "title", title, "content", content)), id -> {
            posted = true;
            if (draftUuid != null) {
                // The resumed draft is removed only after a successful post, so a failed post
                // keeps it.
                TopicHistoryDao.getInstance(this).delete(draftUuid);
            }
            // The reply value is read through its string form into a long.
            setResult(RESULT_OK, new Intent().putExtra("TopicId", Long.parseLong(String.valueOf(id))));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        String title = titleView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        // Saves only when nothing was posted and at least one trimmed field has text; two empty
        // fields leave no draft.
        if (!posted && (!title.isEmpty() || !content.isEmpty())) {
            TopicHistory draft = new TopicHistory();
            // A new draft gets a random uuid; a resumed one keeps its own, so update writes over
            // the same record.
            draft.setUuid(TextUtils.isEmpty(draftUuid) ? UUID.randomUUID().toString() : draftUuid);
            draft.setUid(AccountManager.getInstance().getAccount().getUid());
            draft.setGroupId(group.getId());
            draft.setGroupBBSId(group.getBbsid());
            draft.setTitle(title);
            draft.setContent(content);
            draft.setIsRtf(1);
            // The content is stored both as plain text and as rich content, with isRtf set to 1.
            draft.setRtfContent(content);
            draft.setIsNormalSave(1);
            // Creation and update times are both set to now, also for a resumed draft.
            draft.setCreateTime(System.currentTimeMillis());
            draft.setUpdateTime(System.currentTimeMillis());
            TopicHistoryDao.getInstance(this).update(draft);
        }
        // Called last, so the draft is written before the screen closes.
        super.onBackPressed();
    }
}
