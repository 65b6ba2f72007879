/*
 * Shows a form with friend-request texts and, on submit, sends the typed title as the message of
 * an add-friend request for the puid extra. When the request's callback gets data, the screen
 * returns RESULT_OK and closes. startForResult is the entry point, because submit reads the puid
 * extra that it puts on the intent.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.GroupEditActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import app.config.ApiUrls;

/**
 * Adds a person (extras: puid) as a friend, with a message to them; RESULT_OK once they are among the friends.
 */
public class ValidateFriendActivity extends GroupEditActivity {
    public static void startForResult(Activity activity, int requestCode, String puid, boolean isFriend) {
        activity.startActivityForResult(new Intent(activity, ValidateFriendActivity.class).putExtra("puid", puid)
                .putExtra("isFriend", isFriend), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTexts(R.string.validate_friend_title, R.string.validate_friend_message, 0, R.string.validate_friend_send);
    }

    @Override
    protected void submit(String title, String content) {
        // Only the title field is sent, as "message". The callback given to observe is what ends
        // the screen; until it runs, the form stays open.
        GroupModel.observe(this, this, GroupModel.api().send(ApiUrls.addFriendUrl(),
                GroupModel.params("friendPuid", getIntent().getStringExtra("puid"), "message", title)), data -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
