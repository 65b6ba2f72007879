/*
 * Drives the group settings screen against a stub HTTP server and checks four things: the owner's
 * switches change the group the server reports, the owner can dismiss the group, a member can quit
 * it, and refused requests leave the screen as the server has it. Each test signs in, opens the
 * activity with the group the server returns and clicks views. It then waits on a toast, the
 * loading view or the activity finishing before it reads the group back through serverGroup. The
 * test instance also subscribes to the default EventBus during one test and records every
 * topic-check event in topicChecks.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.group.Group;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.base.net.http.HttpClient2;
import app.core.group.event.TopicCheckEvent;
import app.config.ApiUrls;
import lib.app.mobile.circle.event.TopicRefreshEvent;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupProfileEditorTest {
    /**
     * Started before each test and stopped after it; every helper that calls HttpClient2 needs it
     * running.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in and opens the settings of a group as the group's page does, with the group it has loaded. */
    private GroupProfileEditorActivity open(String account, String password, String groupId) throws Exception {
        TestApp.signIn(account, password);
        // Only the "data" member of the server's answer is parsed, so the screen starts from the
        // group as the server holds it for the signed-in account.
        return open(new Gson().fromJson(serverGroup(groupId).get("data"), Group.class));
    }

    private static GroupProfileEditorActivity open(Group group) {
        Bundle extras = new Bundle();
        extras.putParcelable("group", group);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileEditorActivity.class).putExtras(extras);
        // setup() takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(GroupProfileEditorActivity.class, intent).setup().get();
    }

    /** The group as the server now has it for the signed-in user. */
    private static JsonObject serverGroup(String groupId) throws Exception {
        // The whole response is returned, so callers read fields under "data" or, for a missing
        // group, the top-level "errorMsg".
        return new Gson().fromJson(HttpClient2.get(ApiUrls.groupInfoUrl(groupId, "", "", 0)), JsonObject.class);
    }

    private static String quitButton(Activity activity) {
        // The label tells owner from member: the owner test and the member test expect different
        // texts.
        return ((Button) activity.findViewById(R.id.btnQuit)).getText().toString();
    }

    @Test
    public void ownerSwitchesASettingOnTheServer() throws Exception {
        GroupProfileEditorActivity activity = open("13800000001", "study123", "3001");
        CompoundButton validate = activity.findViewById(R.id.cbValidateSwitch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlValidate).getVisibility());
        assertFalse(validate.isChecked());

        // Validation starts off for the owner of 3001, so this click should turn isCheck on the
        // server from 0 to 1.
        validate.performClick();
        // Waiting for the toast first means the request has been answered before the server is
        // queried on the next line.
        TestApp.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serverGroup("3001").getAsJsonObject("data").get("isCheck").getAsInt());
        // The checked state is asserted only once the loading view is gone, after the request
        // finishes.
        TestApp.waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
        assertTrue(validate.isChecked());

        // the member rank switch changes the rank alone: no topic review news goes out
        EventBus.getDefault().register(this);
        // The test instance is registered on the default bus above, so onTopicCheck records any
        // TopicCheckEvent posted while this switch runs.
        try {
            activity.findViewById(R.id.cbCheckTopic_statistics).performClick();
            TestApp.waitFor(() -> activity.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
            assertEquals(0, serverGroup("3001").getAsJsonObject("data").get("memberShowRank").getAsInt());
            assertTrue(topicChecks.isEmpty());
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving this instance
            // subscribed.
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Filled only by onTopicCheck, and only while this instance is registered on the bus.
     */
    private final List<TopicCheckEvent> topicChecks = new ArrayList<>();

    @Subscribe
    public void onTopicCheck(TopicCheckEvent event) {
        topicChecks.add(event);
    }

    @Test
    public void ownerDismissesTheGroup() throws Exception {
        GroupProfileEditorActivity activity = open("13800000001", "study123", "3001");
        assertEquals("解散小组", quitButton(activity));

        activity.findViewById(R.id.btnQuit).performClick();
        // The dismiss request is asynchronous, so the test waits for the screen to close itself.
        TestApp.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The caller learns of the dismissal through the "isQuit" flag inside the "data" bundle of
        // the result intent.
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("data").getBoolean("isQuit"));
        // A dismissed group no longer comes back as data; the lookup answers with this errorMsg
        // instead.
        assertEquals("小组不存在", serverGroup("3001").get("errorMsg").getAsString());
    }

    @Test
    public void memberQuitsTheGroup() throws Exception {
        GroupProfileEditorActivity activity = open("13800000002", "study456", "3001");
        assertEquals("退出小组", quitButton(activity));
        // Members do not see the validation row that the owner test finds visible.
        assertEquals(View.GONE, activity.findViewById(R.id.rlValidate).getVisibility());

        activity.findViewById(R.id.btnQuit).performClick();
        TestApp.waitFor(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBundleExtra("data").getBoolean("isQuit"));
        JsonObject group = serverGroup("3001").getAsJsonObject("data");
        assertEquals(0, group.get("status_join").getAsInt());
        // After quitting, status_join reads 0 for this member and the server's count reads 2.
        assertEquals(2, group.get("mem_count").getAsInt());
    }

    @Test
    public void refusedRequestsLeaveTheScreenAsTheServerHasIt() throws Exception {
        // A group that is gone when the screen reloads it: the reload view offers a retry.
        TestApp.signIn("13800000001", "study123");
        // Group 9999 is unknown to the server and carries an empty groupAuth; the
        // TopicRefreshEvent makes the open screen reload it and fail.
        GroupProfileEditorActivity gone = open(new Gson().fromJson("{\"id\":\"9999\",\"groupAuth\":{}}", Group.class));
        EventBus.getDefault().post(new TopicRefreshEvent());
        TestApp.waitFor(() -> gone.findViewById(R.id.viewReload).getVisibility() == View.VISIBLE);
        assertEquals("小组不存在", ShadowToast.getTextOfLatestToast());

        // A switch the server refuses (the group was dismissed meanwhile) goes back.
        GroupProfileEditorActivity activity = open("13800000001", "study123", "3001");
        CompoundButton validate = activity.findViewById(R.id.cbValidateSwitch);
        // Dismisses the group straight through the API, so the open screen still shows it while
        // the server refuses the next change.
        HttpClient2.get(ApiUrls.dismissGroupUrl("100001", "3001"));
        validate.performClick();
        // Both conditions sit in one wait because the toast and the switch going back need not
        // land at the same moment.
        TestApp.waitFor(() -> "小组不存在".equals(ShadowToast.getTextOfLatestToast()) && !validate.isChecked());
    }
}
