package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicHistory;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.account.AccountManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.common.util.ToastUtils;
import app.config.ApiUrls;
import app.core.base.ui.BaseActivity;
import app.core.mobile.chat.ChatConstants;
import base.app.study.cache.TopicCache;
import lib.app.mobile.circle.storage.TopicHistoryDao;

/**
 * Creates a topic in a group ("args": groupInfo; from FROM_TOPIC_DRAFT, the draft handed in as TopicCache
 * "topic"): the title and content are posted, and the new topic's id comes back as "TopicId". Leaving with
 * text that was not posted keeps it as a draft of the group.
 */
public class CreateTopicActivityNew extends BaseActivity {
    public EditText titleView;
    public EditText contentView;
    private Group group;
    private String draftUuid;
    private boolean posted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        setTitle(R.string.create_topic_title);
        Bundle args = getIntent().getBundleExtra("args");
        group = args.getParcelable("groupInfo");
        titleView = findViewById(R.id.et_group_title);
        contentView = findViewById(R.id.et_group_content);
        titleView.setHint(R.string.create_topic_title_hint);
        contentView.setHint(R.string.create_topic_content_hint);
        if (args.getInt(ChatConstants.EXTRA_FROM) == ChatConstants.FROM_TOPIC_DRAFT) {
            Topic draft = (Topic) TopicCache.getInstance().get("topic");
            if (draft != null) {
                draftUuid = draft.getUuid();
                titleView.setText(draft.getTitle());
                contentView.setText(draft.getContent());
            }
        }
        Button submit = findViewById(R.id.btn_group_submit);
        submit.setText(R.string.create_topic_post);
        submit.setOnClickListener(v -> post());
    }

    private void post() {
        String title = titleView.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtils.show(this, R.string.create_topic_no_title);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("bbsid", group.getBbsid());
        params.put("title", title);
        params.put("content", contentView.getText().toString().trim());
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.addTopicUrl(), params), id -> {
            posted = true;
            if (draftUuid != null) {
                TopicHistoryDao.getInstance(this).delete(draftUuid);
            }
            setResult(RESULT_OK, new Intent().putExtra("TopicId", Long.parseLong(String.valueOf(id))));
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        String title = titleView.getText().toString().trim();
        String content = contentView.getText().toString().trim();
        if (!posted && (!title.isEmpty() || !content.isEmpty())) {
            TopicHistory draft = new TopicHistory();
            draft.setUuid(TextUtils.isEmpty(draftUuid) ? UUID.randomUUID().toString() : draftUuid);
            draft.setUid(AccountManager.getInstance().getAccount().getUid());
            draft.setGroupId(group.getId());
            draft.setGroupBBSId(group.getBbsid());
            draft.setTitle(title);
            draft.setContent(content);
            draft.setIsRtf(1);
            draft.setRtfContent(content);
            draft.setIsNormalSave(1);
            draft.setCreateTime(System.currentTimeMillis());
            draft.setUpdateTime(System.currentTimeMillis());
            TopicHistoryDao.getInstance(this).update(draft);
        }
        super.onBackPressed();
    }
}
