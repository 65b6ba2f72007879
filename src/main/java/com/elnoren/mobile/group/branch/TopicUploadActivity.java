/*
 * Sends the chosen files to a group's resources on a background task. onCreate copies the two file
 * lists out of the Intent, load lists their names, and the submit button starts upload. Device
 * files go as multipart uploads, and cloud disk files go as a request naming the file and its play
 * address. Each reply is checked, and the first refusal or error stops the rest.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.group.ui.GroupListActivity;
import com.elnoren.mobile.group.viewmodel.GroupModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.base.net.http.HttpClient2;
import app.common.util.ToastUtils;
import app.config.ApiUrls;
import common.task.BackgroundTask;
import common.task.TaskCallback;
import common.task.TaskExecutor;

/**
 * Uploads files to a group's resources (extras: bbsid, the device's files as selectFile, the cloud disk's as
 * selectCloudDiskFile1): the files are listed, and the button sends them; RESULT_OK once all are in.
 */
public class TopicUploadActivity extends GroupListActivity {
    private final List<ImportFileInfo> files = new ArrayList<>();
    private final List<CloudDiskFile1> cloudFiles = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_upload);
        // Each extra is optional, and a missing one leaves its list empty; the cast assumes the
        // sender put in a List of the matching type.
        if (getIntent().getSerializableExtra("selectFile") != null) {
            files.addAll((List<ImportFileInfo>) getIntent().getSerializableExtra("selectFile"));
        }
        if (getIntent().getSerializableExtra("selectCloudDiskFile1") != null) {
            cloudFiles.addAll((List<CloudDiskFile1>) getIntent().getSerializableExtra("selectCloudDiskFile1"));
        }
        showSubmit(R.string.group_upload, 0, v -> upload());
    }

    @Override
    protected void load() {
        // Device files are named by the last part of their path and listed before cloud files, in
        // the order given.
        List<String> names = new ArrayList<>();
        for (ImportFileInfo file : files) {
            names.add(new File(file.getPath()).getName());
        }
        for (CloudDiskFile1 file : cloudFiles) {
            names.add(file.getName());
        }
        GroupModel.setItems(listView, names);
    }

    private void upload() {
        String bbsid = getIntent().getStringExtra("bbsid");
        // Disabled for the whole run to keep a second tap from sending the files again. Only
        // onError turns it back on, since success closes the screen.
        submit.setEnabled(false);
        TaskExecutor.getInstance().execute(new BackgroundTask<String>() {
            @Override
            public String doInBackground() {
                try {
                    // Files go one at a time. A failure stops the loop, and nothing undoes the
                    // files sent before it.
                    for (ImportFileInfo file : files) {
                        check(HttpClient2.upload(ApiUrls.groupApiUrl("addResource"), GroupModel.params("bbsid", bbsid),
                                Collections.singletonMap("file", new File(file.getPath()))));
                    }
                    for (CloudDiskFile1 file : cloudFiles) {
                        check(HttpClient2.getWithParams(ApiUrls.groupApiUrl("addResource"), GroupModel.params("bbsid", bbsid,
                                "name", file.getName(), "url", ApiUrls.getObjectPlayUrl(file.getObjectId()))));
                    }
                } catch (Exception e) {
                    // Wrapped in an unchecked exception that keeps the cause's message, which
                    // onError shows as a toast.
                    throw new IllegalStateException(e.getMessage(), e);
                }
                return null;
            }
        }).setCallback(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                // With no files at all, the loops do nothing and the screen still closes with
                // RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable error) {
                submit.setEnabled(true);
                ToastUtils.show(TopicUploadActivity.this, error.getMessage());
            }
        });
    }

    /** Throws the server's message when it refused the file. */
    private static void check(String reply) throws Exception {
        // A reply that is not JSON throws from the constructor and so counts as a failure. A
        // missing result reads as 0 and also fails.
        org.json.JSONObject json = new org.json.JSONObject(reply);
        if (json.optInt("result") != 1) {
            throw new Exception(json.optString("errorMsg"));
        }
    }
}
