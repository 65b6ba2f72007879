/*
 * Reuses the group editor's form for notices. onCreate swaps in the notice texts. submit then
 * sends one sendNotice request per receiver group and counts the outstanding requests in pending.
 * The screen closes with RESULT_OK once a callback has come back for every group.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupEditActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.study.contacts.SelPersonInfo;

import app.config.ApiUrls;

/**
 * Writes a notice to the groups chosen as its receivers (selPersonInfo's groups); each group shows it among its
 * topics. RESULT_OK once every group has it.
 */
public class CreateNoticeEditorActivity extends GroupEditActivity {
    /**
     * Requests sent and not yet answered; every callback from one submit shares this count.
     */
    private int pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts(R.string.pcenter_notes_group_topic_sendNotice, R.string.create_topic_title_hint, R.string.notice_content_hint,
                R.string.notice_send);
    }

    @Override
    protected void submit(String title, String content) {
        SelPersonInfo receivers = getIntent().getParcelableExtra("selPersonInfo");
        // With an empty group list no request is sent and the screen stays open.
        for (Group group : receivers.list_group) {
            pending++;
            GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.groupApiUrl("sendNotice"),
                    GroupModel.params("circleId", group.getId(), "title", title, "content", content)), data -> {
                // With three groups, pending climbs to 3 and the third callback brings it to 0,
                // which sets RESULT_OK and finishes.
                if (--pending == 0) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
    }
}
