package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

import app.core.base.ui.BaseActivity;
import cloud.belrafen.CloudFolderChooser;

/**
 * Chooses a folder of the user's cloud disk for CloudFolderChooser, one folder a screen (extra "folder", none for
 * the root): a row opens that folder, the button answers with the folder shown, leaving the root cancels.
 */
public class CloudChooseFolderActivity extends BaseActivity {
    public static final int REQUEST_FOLDER = 1;
    public CloudDiskFile1 folder;
    public List<CloudDiskFile1> folders = new ArrayList<>();
    public ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_file_list);
        folder = getIntent().getParcelableExtra("folder");
        setTitle(folder == null ? getString(R.string.mine_cloud_disk) : folder.getName());
        listView = findViewById(R.id.lv_cloud_files);
        listView.setOnItemClickListener((parent, row, position, id) -> startActivityForResult(
                new Intent(this, CloudChooseFolderActivity.class).putExtra("folder", folders.get(position)), REQUEST_FOLDER));
        findViewById(R.id.btn_cloud_ok).setOnClickListener(v -> choose());
        CloudFragment.list(folder).observe(this, result -> {
            if (result.hasValue() && result.getData().getList() != null) {
                List<String> names = new ArrayList<>();
                for (CloudDiskFile1 file : result.getData().getList()) {
                    if (!file.isFile()) {
                        folders.add(file);
                        names.add(file.getName());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            }
        });
    }

    private void choose() {
        CloudDiskFile1 chosen = folder;
        if (chosen == null) {
            chosen = new CloudDiskFile1();
            chosen.setResid("0");
        }
        CloudFolderChooser.notifySingleSelected(chosen);
        setResult(RESULT_OK);
        finish();
    }

    /** A folder chosen further down closes the folders above it too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (folder == null) {
            CloudFolderChooser.cancel();
        }
        super.onBackPressed();
    }
}
